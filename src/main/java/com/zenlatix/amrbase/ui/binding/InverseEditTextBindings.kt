/*
 * Two-way binding of a Double quantity on an EditText. setQuantity writes the model value through
 * EditTextExtensions, and the quantityAttrChanged listener goes to the same extensions. When data
 * binding reads the value back, getQuantity parses the text.
 */
package com.zenlatix.amrbase.ui.binding

import android.util.Log
import android.widget.EditText
import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingAdapter
import androidx.databinding.InverseBindingListener
import com.zenlatix.amrbase.ui.extensions.EditTextExtensions

class InverseEditTextBindings {

    @BindingAdapter("quantity")
    fun setQuantity(view: EditText, value: Double) {
        with(EditTextExtensions) { view.setQuantityValue(value) }
    }

    @BindingAdapter("quantityAttrChanged")
    fun setInverseBindingListener(view: EditText, inverseBindingListener: InverseBindingListener?) {
        with(EditTextExtensions) { view.setEditTextInverseBindingListener(inverseBindingListener) }
    }

    companion object InverseEditTextBindings {

        @JvmStatic
        @InverseBindingAdapter(attribute = "quantity", event = "quantityAttrChanged")
        fun getQuantity(view: EditText): Double {

            // Text that is empty or holds only whitespace reads as 0.0.
            return if (view.text.isBlank())
                0.0
            else {
                try {
                    view.text.toString().toDouble()
                } catch (ex: Exception) {
                    // Text that can't be parsed, such as "abc", is logged and also reads as 0.0
                    // instead of throwing.
                    Log.e("InverseEditTextBindings", "getQuantity", ex)
                    0.0
                }
            }
        }
    }
}
