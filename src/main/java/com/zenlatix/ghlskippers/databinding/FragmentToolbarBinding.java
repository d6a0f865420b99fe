/*
 * Declares the binding for the toolbar fragment layout and exposes its Toolbar view as a field.
 * The inflate and bind factories without a component argument fetch the default binding component
 * and forward to their deprecated counterparts. Those counterparts either inflate
 * R.layout.fragment_toolbar or bind an existing view, and return the result as this type.
 */
package com.zenlatix.ghlskippers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenlatix.ghlskippers.R;

public abstract class FragmentToolbarBinding extends ViewDataBinding {
    public final Toolbar toolbar;

    protected FragmentToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
    }

    public static FragmentToolbarBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentToolbarBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // With attachToRoot true the inflated view is added to root; otherwise root may still
        // supply layout parameters.
        return ViewDataBinding.<FragmentToolbarBinding>inflateInternal(inflater, R.layout.fragment_toolbar, root, attachToRoot, component);
    }

    public static FragmentToolbarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentToolbarBinding inflate(LayoutInflater inflater, Object component) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // view itself.
        return ViewDataBinding.<FragmentToolbarBinding>inflateInternal(inflater, R.layout.fragment_toolbar, null, false, component);
    }

    public static FragmentToolbarBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentToolbarBinding bind(View view, Object component) {
        // The cast assumes that view was inflated from fragment_toolbar.
        return (FragmentToolbarBinding)bind(component, view, R.layout.fragment_toolbar);
    }
}
