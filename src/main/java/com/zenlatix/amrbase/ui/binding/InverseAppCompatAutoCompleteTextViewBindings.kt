/*
 * Two-way binding for selectedValue on an AppCompatAutoCompleteTextView. The model writes in
 * through setSelectedValue, and the extensions store the selectedValueAttrChanged listener. When
 * that listener fires, data binding reads the value back with getSelectedValue, and both
 * directions go through AppCompatAutoCompleteTextViewExtensions.
 */
package com.zenlatix.amrbase.ui.binding

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingAdapter
import androidx.databinding.InverseBindingListener
import com.zenlatix.amrbase.ui.extensions.AppCompatAutoCompleteTextViewExtensions

class InverseAppCompatAutoCompleteTextViewBindings {
    @BindingAdapter("selectedValue")
    fun setSelectedValue(view: AppCompatAutoCompleteTextView, selectedValue: Any?) {
        with(AppCompatAutoCompleteTextViewExtensions) { view.setAutoCompleteValue(selectedValue) }
    }

    @BindingAdapter("selectedValueAttrChanged")
    fun setInverseBindingListener(
        view: AppCompatAutoCompleteTextView,
        inverseBindingListener: InverseBindingListener?
    ) {
        with(AppCompatAutoCompleteTextViewExtensions) { view.setAutoCompleteInverseBindingListener(inverseBindingListener) }
    }

    companion object InverseAutoCompleteTextViewBindings {
        @JvmStatic
        @InverseBindingAdapter(attribute = "selectedValue", event = "selectedValueAttrChanged")
        fun getSelectedValue(view: AppCompatAutoCompleteTextView): Any? {
            return with(AppCompatAutoCompleteTextViewExtensions) { view.getAutoCompleteValue() }
        }
    }
}
