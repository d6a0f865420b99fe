/*
 * Maps the onTextChanged layout attribute of an EditText to setQuantityChangedListener in
 * EditTextExtensions, passing a null listener through as it is.
 */
package com.zenlatix.amrbase.ui.binding

import android.widget.EditText
import androidx.databinding.BindingAdapter
import com.zenlatix.amrbase.ui.extensions.EditTextExtensions

class EditTextBindings {
    @BindingAdapter("onTextChanged")
    fun setOnTextChangedListener(
        view: EditText,
        itemSelectedListener: EditTextExtensions.OnQuantityChangeListener?
    ) {
        with(EditTextExtensions) { view.setQuantityChangedListener(itemSelectedListener) }
    }
}
