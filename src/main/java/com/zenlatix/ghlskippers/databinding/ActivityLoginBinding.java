/*
 * Data binding class for the activity_login layout. A concrete subclass passes the layout's views
 * to the constructor, which keeps them in public final fields. The static inflate methods inflate
 * R.layout.activity_login through ViewDataBinding.inflateInternal, and bind wraps a view already
 * inflated from that layout. The overloads without a component pass DataBindingUtil's default
 * component. Callers reach the views through the fields instead of looking them up by id.
 */
package com.zenlatix.ghlskippers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenlatix.ghlskippers.R;

/**
 * Binding for R.layout.activity_login that exposes its views.
 */
public abstract class ActivityLoginBinding extends ViewDataBinding {
    /**
     * Each field is set once, in the constructor, and refers to one view of the layout.
     */
    public final TextInputLayout accountNameWrap;
    public final TextInputEditText accountPassword;
    public final TextInputEditText accountPasswordConfirm;
    public final ImageView appIcon;
    public final TextView appName;
    public final Button btnChangePassword;
    public final Button btnForgotPassword;
    public final Button btnSignIn;
    public final Button btnViewEula;
    public final ImageView companyLogo;
    public final ImageView companyName;
    public final LinearLayout content;
    public final LinearLayout emailLoginForm;
    public final ScrollView loginForm;
    public final ProgressBar loginProgress;
    public final AutoCompleteTextView txtAccountName;
    public final TextInputLayout wrapAccountPassword;
    public final TextInputLayout wrapPasswordConfirm;

    /**
     * _localFieldCount goes to the base class together with the component and the root; the views
     * follow in the same order as the fields.
     */
    protected ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextInputLayout accountNameWrap
        , TextInputEditText accountPassword
        , TextInputEditText accountPasswordConfirm
        , ImageView appIcon
        , TextView appName
        , Button btnChangePassword
        , Button btnForgotPassword
        , Button btnSignIn
        , Button btnViewEula
        , ImageView companyLogo
        , ImageView companyName
        , LinearLayout content
        , LinearLayout emailLoginForm
        , ScrollView loginForm
        , ProgressBar loginProgress
        , AutoCompleteTextView txtAccountName
        , TextInputLayout wrapAccountPassword
        , TextInputLayout wrapPasswordConfirm
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.accountNameWrap = accountNameWrap;
        this.accountPassword = accountPassword;
        this.accountPasswordConfirm = accountPasswordConfirm;
        this.appIcon = appIcon;
        this.appName = appName;
        this.btnChangePassword = btnChangePassword;
        this.btnForgotPassword = btnForgotPassword;
        this.btnSignIn = btnSignIn;
        this.btnViewEula = btnViewEula;
        this.companyLogo = companyLogo;
        this.companyName = companyName;
        this.content = content;
        this.emailLoginForm = emailLoginForm;
        this.loginForm = loginForm;
        this.loginProgress = loginProgress;
        this.txtAccountName = txtAccountName;
        this.wrapAccountPassword = wrapAccountPassword;
        this.wrapPasswordConfirm = wrapPasswordConfirm;
    }

    /**
     * root serves as the parent for layout parameters, and attachToRoot decides whether the
     * inflated view is added to it.
     */
    public static ActivityLoginBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The caller supplies the component here; the overload above passes the default one.
     */
    @Deprecated
    public static ActivityLoginBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and does not attach, so the caller adds the root view itself.
     */
    public static ActivityLoginBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityLoginBinding inflate(LayoutInflater inflater, Object component) {
        return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, null, false, component);
    }

    /**
     * For a view already inflated from activity_login, such as the content set with
     * setContentView.
     */
    public static ActivityLoginBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityLoginBinding bind(View view, Object component) {
        // The base bind returns a general binding, so the result is cast to this type.
        return (ActivityLoginBinding)bind(component, view, R.layout.activity_login);
    }
}
