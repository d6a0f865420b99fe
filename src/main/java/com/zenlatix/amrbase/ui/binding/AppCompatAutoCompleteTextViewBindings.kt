/*
 * Connects the entries, onItemClick and newValue layout attributes of an
 * AppCompatAutoCompleteTextView to functions in AppCompatAutoCompleteTextViewExtensions. The
 * adapters are instance methods, so data binding reaches them through the instance that
 * BindingComponent returns.
 */
package com.zenlatix.amrbase.ui.binding

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.databinding.BindingAdapter
import com.zenlatix.amrbase.ui.extensions.AppCompatAutoCompleteTextViewExtensions

class AppCompatAutoCompleteTextViewBindings {
    @BindingAdapter("entries")
    fun setEntries(view: AppCompatAutoCompleteTextView, entries: List<*>?) {
        // The cast to List<Any>? is unchecked, so element types are not tested at runtime.
        with(AppCompatAutoCompleteTextViewExtensions) { view.setAutoCompleteEntries(entries as List<Any>?) }
    }

    @BindingAdapter("onItemClick")
    fun setOnItemClickListener(
        view: AppCompatAutoCompleteTextView,
        itemClickedListener: AppCompatAutoCompleteTextViewExtensions.ItemClickedListener?
    ) {
        with(AppCompatAutoCompleteTextViewExtensions) { view.setAutoCompleteItemClickedListener(itemClickedListener) }
    }

    @BindingAdapter("newValue")
    fun setNewValue(view: AppCompatAutoCompleteTextView, newValue: Any?) {
        with(AppCompatAutoCompleteTextViewExtensions) { view.setAutoCompleteValue(newValue) }
    }
}
