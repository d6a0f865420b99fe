/*
 * Binds an AppCompatAutoCompleteTextView to a list of entries and a selected value through data
 * binding. The view's tag holds the selected item. Clicks and bound values write the tag, and
 * getAutoCompleteValue reads it back for two-way binding. A click on the item already in the tag
 * raises no event. Both listener adapters assign the view's single item-click listener, so the one
 * that runs last is the one in effect, and a bound value is applied only once an adapter exists.
 */
package com.zenlatix.amrbase.ui.extensions

import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingAdapter
import androidx.databinding.InverseBindingListener
import com.zenlatix.amrbase.R

object AppCompatAutoCompleteTextViewExtensions {

    interface ItemClickedListener {
        fun onItemClicked(item: Any)
    }

    @BindingAdapter("autoCompleteEntries")
    fun AppCompatAutoCompleteTextView.setAutoCompleteEntries(entries: List<Any>?) {
        entries?.let {
            // A null list keeps any existing adapter. Each item is shown through its toString in
            // the R.id.item view of the layout.
            val arrayAdapter = ArrayAdapter(this.context, R.layout.simple_autocomplete_item, R.id.item, entries)
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
            this.setAdapter(arrayAdapter)
        }
    }

    @BindingAdapter("autoCompleteItemClickListener")
    fun AppCompatAutoCompleteTextView.setAutoCompleteItemClickedListener(listener: ItemClickedListener?) {
        if (listener == null)
            this.onItemClickListener = null
        else
            this.onItemClickListener = AdapterView.OnItemClickListener { parent: AdapterView<*>, _, position: Int, _ ->
                val selectedItem = parent.getItemAtPosition(position)

                if (this.tag != null && this.tag == selectedItem) {
                    // If an item is already selected and is equal to the clicked item then do not raise the event
                } else {
                    // The tag is written before notifying, so a listener that reads it already
                    // sees the new item.
                    this.tag = selectedItem
                    listener.onItemClicked(selectedItem)
                }

                this.dismissDropDown()
            }
    }

    @InverseBindingAdapter(attribute = "autoCompleteValue", event = "autoCompleteInverseBindingListener")
    fun AppCompatAutoCompleteTextView.getAutoCompleteValue(): Any? {
        return this.tag
    }

    @BindingAdapter("autoCompleteInverseBindingListener")
    fun AppCompatAutoCompleteTextView.setAutoCompleteInverseBindingListener(listener: InverseBindingListener?) {
        if (listener == null)
            this.onItemClickListener = null
        else
            this.onItemClickListener = AdapterView.OnItemClickListener { parent: AdapterView<*>, _, position: Int, _ ->
                val selectedItem = parent.getItemAtPosition(position)

                if (this.tag != null && this.tag == selectedItem) {
                    // If an item is already selected and is equal to the clicked item then do not raise the event
                } else {
                    // Written before onChange because data binding then calls
                    // getAutoCompleteValue, which returns this tag.
                    this.tag = selectedItem
                    listener.onChange()
                }

                this.dismissDropDown()
            }
    }

    @BindingAdapter(value = ["autoCompleteValue"])
    fun AppCompatAutoCompleteTextView.setAutoCompleteValue(value: Any?) {
        if (this.adapter != null) {
            // A null value clears the text. The dropdown is dismissed because setting text can
            // open it, and the tag makes a later click on the same item raise nothing.
            this.setText(value?.toString())
            this.dismissDropDown()
            this.tag = value
        }
    }
}
