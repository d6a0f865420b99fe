/*
 * Gives data binding an instance of each adapter class whose @BindingAdapter methods are not
 * static, since the generated DataBindingComponent interface declares one getter per such class.
 * Each getter builds a new object, so adapter instances share no state.
 */
package com.zenlatix.amrbase.ui.binding

import androidx.databinding.DataBindingComponent

class BindingComponent : DataBindingComponent {
    override fun getSpinnerBindings(): SpinnerBindings {
        return SpinnerBindings()
    }

    override fun getInverseSpinnerBindings(): InverseSpinnerBindings {
        return InverseSpinnerBindings()
    }

    override fun getAppCompatAutoCompleteTextViewBindings(): AppCompatAutoCompleteTextViewBindings {
        return AppCompatAutoCompleteTextViewBindings()
    }

    override fun getInverseAppCompatAutoCompleteTextViewBindings(): InverseAppCompatAutoCompleteTextViewBindings {
        return InverseAppCompatAutoCompleteTextViewBindings()
    }

    override fun getEditTextBindings(): EditTextBindings {
        return EditTextBindings()
    }

    override fun getInverseEditTextBindings(): InverseEditTextBindings {
        return InverseEditTextBindings()
    }
}
