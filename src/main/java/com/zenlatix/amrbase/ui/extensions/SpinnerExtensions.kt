/*
 * Data binding adapters that fill a Spinner with entries, filter them by a parent value, and bind
 * its selection both ways. Entries whose first element is a ListItem use ListItemAdapter, and
 * other entries use a plain ArrayAdapter. The parent filter and the value setter branch on which
 * adapter is installed. setSpinnerValue stores the selected position in the view's tag. Every
 * selection listener here stays silent when the selected position equals that tag, so a value
 * pushed from the model does not echo back as a user selection.
 */
package com.zenlatix.amrbase.ui.extensions

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingAdapter
import androidx.databinding.InverseBindingListener
import com.zenlatix.amrbase.adapters.ListItemAdapter
import com.zenlatix.amrbase.businessobjects.ListItem

object SpinnerExtensions {

    interface ItemSelectedListener {
        fun onItemSelected(item: Any)
    }

    @BindingAdapter("spinnerEntries")
    fun Spinner.setSpinnerEntries(entries: List<Any>?) {
        entries?.let {
            // Only the first element is checked, and an empty list takes the ArrayAdapter branch.
            if (entries.isNotEmpty() && entries[0] is ListItem) {
                val arrayAdapter = ListItemAdapter(this.context, android.R.layout.simple_spinner_item, entries as List<ListItem>)
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                this.adapter = arrayAdapter
            }
            else {
                val arrayAdapter = ArrayAdapter(this.context, android.R.layout.simple_spinner_item, entries)
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                this.adapter = arrayAdapter
            }
        }
    }

    @BindingAdapter("spinnerParent")
    fun Spinner.setSpinnerParent(parent: Any?) {
        // Expects entries to be bound first, since with no adapter the else-branch cast fails. A
        // null parent filters with the empty string, which for a plain ArrayAdapter shows all
        // items.
        if (this.adapter is ListItemAdapter)
            (this.adapter as ListItemAdapter).filter.filter(if (parent != null) (parent as ListItem).uid else "")
        else
            (this.adapter as ArrayAdapter<Any>).filter.filter(parent?.toString() ?: "")
    }

    @BindingAdapter("spinnerItemSelectedListener")
    fun Spinner.setSpinnerItemSelectedListener(listener: ItemSelectedListener?) {
        this.onItemSelectedListener = if (listener == null)
            null
        else
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The tag holds the position last set by setSpinnerValue. With no tag, every
                    // selection is reported, and user selections do not change the tag.
                    if (this@setSpinnerItemSelectedListener.tag != position) {
                        val selectedItem = parent.getItemAtPosition(position)
                        listener.onItemSelected(selectedItem)
                    }
                }
            }
    }

    @InverseBindingAdapter(attribute = "spinnerValue", event = "spinnerInverseBindingListener")
    fun Spinner.getSpinnerValue(): Any? {
        // The item at the current selection, or null when nothing is selected.
        return this.selectedItem
    }

    @BindingAdapter("spinnerInverseBindingListener")
    fun Spinner.setSpinnerInverseBindingListener(listener: InverseBindingListener?) {
        this.onItemSelectedListener = if (listener == null)
            null
        else
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    if (this@setSpinnerInverseBindingListener.tag != position) {
                        listener.onChange()
                    }
                }
            }
    }

    /**
     * A spinner has one item-selected listener, so the two adapters above replace each other's.
     * Data binding prefers this adapter when both attributes are set, and it serves both.
     */
    @BindingAdapter("spinnerItemSelectedListener", "spinnerInverseBindingListener")
    fun Spinner.setSpinnerListeners(listener: ItemSelectedListener?, inverseListener: InverseBindingListener?) {
        // Either listener alone may be null. Each is called only if present, with the item
        // listener first.
        this.onItemSelectedListener = if (listener == null && inverseListener == null)
            null
        else
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    if (this@setSpinnerListeners.tag != position) {
                        listener?.onItemSelected(parent.getItemAtPosition(position))
                        inverseListener?.onChange()
                    }
                }
            }
    }

    @BindingAdapter(value = ["spinnerValue"])
    fun Spinner.setSpinnerValue(value: Any?) {
        if (this.adapter != null) {

            // A null value keeps position 0, which selects the first entry.
            var iPosition = 0

            if (this.adapter is ListItemAdapter) {
                val arrayAdapter = this.adapter as ListItemAdapter

                if (value != null)
                    iPosition = arrayAdapter.getPosition(value as ListItem)

                // Passing false skips the selection animation. The tag is set to the same
                // position, so the listeners ignore the resulting callback.
                this.setSelection(iPosition, false)
                this.tag = iPosition

                arrayAdapter.notifyDataSetChanged()
            }
            else {
                val arrayAdapter = (this.adapter as ArrayAdapter<Any>)

                if (value != null)
                    // ArrayAdapter.getPosition compares with equals and returns -1 when the value
                    // is not in the list.
                    iPosition = arrayAdapter.getPosition(value)

                this.setSelection(iPosition, false)
                this.tag = iPosition

                arrayAdapter.notifyDataSetChanged()
            }
        }
    }
}
