/*
 * Supplies the reading half of two-way selectedValue binding on a Spinner: the change listener
 * goes to SpinnerExtensions, and getSelectedValue reads the value back. The writing half, the
 * selectedValue setter, lives in SpinnerBindings, so a layout needs both classes.
 */
package com.zenlatix.amrbase.ui.binding

import android.widget.Spinner
import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingAdapter
import androidx.databinding.InverseBindingListener
import com.zenlatix.amrbase.ui.extensions.SpinnerExtensions

class InverseSpinnerBindings {

    @BindingAdapter("selectedValueAttrChanged")
    fun setInverseBindingListener(view: Spinner, inverseBindingListener: InverseBindingListener?) {
        with(SpinnerExtensions) { view.setSpinnerInverseBindingListener(inverseBindingListener) }
    }

    companion object InverseSpinnerBindings {
        @JvmStatic
        @InverseBindingAdapter(attribute = "selectedValue", event = "selectedValueAttrChanged")
        fun getSelectedValue(view: Spinner): Any? {
            return with(SpinnerExtensions) { view.getSpinnerValue() }
        }
    }
}
