/*
 * Declares the getters through which generated data binding code obtains the objects holding the
 * app's binding adapters, both one-way and inverse, for edit texts, spinners and auto-complete
 * text views. BaseApplication installs an implementation process-wide with
 * DataBindingUtil.setDefaultComponent.
 */
package androidx.databinding;

import com.zenlatix.amrbase.ui.binding.AppCompatAutoCompleteTextViewBindings;
import com.zenlatix.amrbase.ui.binding.EditTextBindings;
import com.zenlatix.amrbase.ui.binding.InverseAppCompatAutoCompleteTextViewBindings;
import com.zenlatix.amrbase.ui.binding.InverseEditTextBindings;
import com.zenlatix.amrbase.ui.binding.InverseSpinnerBindings;
import com.zenlatix.amrbase.ui.binding.SpinnerBindings;

public interface DataBindingComponent {
	EditTextBindings getEditTextBindings();
	InverseEditTextBindings getInverseEditTextBindings();
	SpinnerBindings getSpinnerBindings();
	InverseSpinnerBindings getInverseSpinnerBindings();
	AppCompatAutoCompleteTextViewBindings getAppCompatAutoCompleteTextViewBindings();
	InverseAppCompatAutoCompleteTextViewBindings getInverseAppCompatAutoCompleteTextViewBindings();
}
