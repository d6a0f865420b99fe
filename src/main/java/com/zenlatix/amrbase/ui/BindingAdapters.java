/*
 * Adds a visibleOrGone layout attribute that shows a view or removes it from layout entirely.
 */
package com.zenlatix.amrbase.ui;

import android.view.View;

import androidx.databinding.BindingAdapter;

public class BindingAdapters {
    @BindingAdapter("visibleOrGone")
    public static void showHide(View view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
