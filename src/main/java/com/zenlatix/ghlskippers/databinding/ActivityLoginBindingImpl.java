/*
 * Binds the login screen's layout to typed view fields and declares no data variables. A static
 * table gives each view id its slot in an 18-element array that mapBindings fills from the
 * inflated hierarchy, and the private constructor hands those slots to the superclass in its
 * parameter order. One dirty-flag field ties invalidateAll, hasPendingBindings and executeBindings
 * together: invalidation sets it and requests a rebind, and executing the bindings only clears it.
 */
package com.zenlatix.ghlskippers.databinding;

import android.view.View;

import com.zenlatix.ghlskippers.R;

public class ActivityLoginBindingImpl extends ActivityLoginBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot 0 is kept for the root view and ids map to slots 1 to 17, so the array size passed to
     * mapBindings must stay one more than the highest slot.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.login_progress, 1);
        sViewsWithIds.put(R.id.login_form, 2);
        sViewsWithIds.put(R.id.email_login_form, 3);
        sViewsWithIds.put(R.id.app_icon, 4);
        sViewsWithIds.put(R.id.app_name, 5);
        sViewsWithIds.put(R.id.company_name, 6);
        sViewsWithIds.put(R.id.company_logo, 7);
        sViewsWithIds.put(R.id.account_name_wrap, 8);
        sViewsWithIds.put(R.id.txt_account_name, 9);
        sViewsWithIds.put(R.id.wrap_account_password, 10);
        sViewsWithIds.put(R.id.account_password, 11);
        sViewsWithIds.put(R.id.wrap_password_confirm, 12);
        sViewsWithIds.put(R.id.account_password_confirm, 13);
        sViewsWithIds.put(R.id.btn_sign_in, 14);
        sViewsWithIds.put(R.id.btn_change_password, 15);
        sViewsWithIds.put(R.id.btn_forgot_password, 16);
        sViewsWithIds.put(R.id.btn_view_eula, 17);
    }

    public ActivityLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private ActivityLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order, which is why
        // bindings[8] comes first; reordering either list hands views to the wrong fields or makes
        // the casts fail. The 0 means no observable fields are tracked.
        super(bindingComponent, root, 0
            , (com.google.android.material.textfield.TextInputLayout) bindings[8]
            , (com.google.android.material.textfield.TextInputEditText) bindings[11]
            , (com.google.android.material.textfield.TextInputEditText) bindings[13]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.Button) bindings[15]
            , (android.widget.Button) bindings[16]
            , (android.widget.Button) bindings[14]
            , (android.widget.Button) bindings[17]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ScrollView) bindings[2]
            , (android.widget.ProgressBar) bindings[1]
            , (android.widget.AutoCompleteTextView) bindings[9]
            , (com.google.android.material.textfield.TextInputLayout) bindings[10]
            , (com.google.android.material.textfield.TextInputLayout) bindings[12]
            );
        // Clears the tag left on the root layout before setRootTag associates this binding with
        // root.
        this.content.setTag(null);
        setRootTag(root);
        // Marks the bindings dirty, so a rebind is requested as soon as the binding exists.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // No variables are declared, so every id is accepted and its value ignored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a change never marks the binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is bound here; clearing the flag makes hasPendingBindings return false until
            // the next invalidation.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
