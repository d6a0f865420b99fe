/*
 * Binding adapters that give a Spinner its entries, value, parent and listeners, each by calling
 * SpinnerExtensions. Data binding picks among overlapping adapters by the attributes a layout
 * sets, so each attribute combination here has its own entry point.
 */
package com.zenlatix.amrbase.ui.binding

import android.widget.Spinner
import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingListener
import com.zenlatix.amrbase.ui.extensions.SpinnerExtensions

class SpinnerBindings {
    @BindingAdapter("entries")
    fun setEntries(view: Spinner, entries: List<*>?) {
        // The cast is unchecked, so element types are not tested at runtime.
        with(SpinnerExtensions) { view.setSpinnerEntries(entries as List<Any>?) }
    }

    @BindingAdapter("selectedValue")
    fun setSelectedValue(view: Spinner, selectedValue: Any?) {
        with(SpinnerExtensions) { view.setSpinnerValue(selectedValue) }
    }

    /**
     * Data binding picks this adapter over the single-attribute one when a layout sets both parent
     * and selectedValue.
     */
    @BindingAdapter("parent", "selectedValue")
    fun setSelectedValue(view: Spinner, parent: Any?, selectedValue: Any?) {
        // The parent is applied before the value.
        with(SpinnerExtensions) { view.setSpinnerParent(parent) }
        with(SpinnerExtensions) { view.setSpinnerValue(selectedValue) }
    }

    @BindingAdapter("onItemClicked")
    fun setOnItemSelectedListener(
        view: Spinner,
        itemSelectedListener: SpinnerExtensions.ItemSelectedListener?
    ) {
        with(SpinnerExtensions) { view.setSpinnerItemSelectedListener(itemSelectedListener) }
    }

    /**
     * Data binding prefers this adapter when a two-way "selectedValue" is bound with
     * "onItemClicked": the spinner's one listener serves both.
     */
    @BindingAdapter("onItemClicked", "selectedValueAttrChanged")
    fun setOnItemSelectedListeners(
        view: Spinner,
        itemSelectedListener: SpinnerExtensions.ItemSelectedListener?,
        inverseBindingListener: InverseBindingListener?
    ) {
        with(SpinnerExtensions) { view.setSpinnerListeners(itemSelectedListener, inverseBindingListener) }
    }

    @BindingAdapter("newValue")
    fun setNewValue(view: Spinner, newValue: Any?) {
        // Makes the same call as selectedValue, but as a one-way attribute with no inverse
        // listener paired to it.
        with(SpinnerExtensions) { view.setSpinnerValue(newValue) }
    }
}
