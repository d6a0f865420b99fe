/*
 * Data binding adapters that keep an EditText in step with a Double quantity and report edits. A
 * bound value is written only when it differs numerically from the current text. Text watchers
 * report each change either as a parsed quantity or as an inverse-binding signal.
 */
package com.zenlatix.amrbase.ui.extensions

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingListener

object EditTextExtensions {

    private var onQuantityChangeListener: OnQuantityChangeListener? = null

    @BindingAdapter("textquantity")
    fun EditText.setQuantityValue(value: Double) {

        // Unparseable or empty text counts as 0.0. For example, an empty field with bound value
        // 0.0 stays empty, and text "2.50" with value 2.5 is left as typed.
        val input = try {
            (this.text?.toString()?.toDouble())!!
        } catch (e: Exception) {
            0.0
        }

        // Skipping equal values keeps setText from firing the text watchers, whose inverse-binding
        // onChange would otherwise push the same value back.
        if (input != value)
            this.setText(value.toString())
    }


    @BindingAdapter("quantityChangedListener")
    fun EditText.setQuantityChangedListener(listener: OnQuantityChangeListener?) {
        if (listener != null)
            this.addTextChangedListener(object: TextWatcher {
                override fun afterTextChanged(editable: Editable) {
                    // Text that is not a number (e.g. an emptied field) counts as zero
                    listener.onQuantityChange(this@setQuantityChangedListener.text.toString().toDoubleOrNull() ?: 0.0)
                }

                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                }

                override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                }
            })
    }

    @BindingAdapter("editTextInverseBindingListener")
    fun EditText.setEditTextInverseBindingListener(listener: InverseBindingListener?) {
        if (listener != null)
            this.addTextChangedListener(object: TextWatcher {
                override fun afterTextChanged(editable: Editable) {
                    // Fires after every edit, including text written by setQuantityValue.
                    listener.onChange()
                }
                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                }
                override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                }
            })
    }

    @BindingAdapter(value = ["quantityChangeListener"])
    fun EditText.setOnQuantityChangeListener( listener :OnQuantityChangeListener){
        onQuantityChangeListener = listener
    }

    interface OnQuantityChangeListener {
        fun onQuantityChange(quantity: Double)
    }
}
