/*
 * Hands the context and orientation straight to the RecyclerView library's divider and adds no
 * behaviour of its own.
 */
package com.zenlatix.amrbase.adapters;

import android.content.Context;

/**
 * The lists' divider between rows.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
