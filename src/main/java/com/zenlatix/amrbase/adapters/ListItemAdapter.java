/*
 * Keeps two lists: the adapter's shown list, which each filtering rewrites, and mAllItems, the
 * full list that every filtering starts from, so narrowing to one parent never loses the other
 * items. The Filter runs performFiltering off the main thread and then publishResults on it to
 * swap the shown list.
 */
package com.zenlatix.amrbase.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.annotation.NonNull;

import com.zenlatix.amrbase.businessobjects.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter of list items whose filter keeps the children of one parent: the constraint is
 * the parent's uid, and an empty one keeps every item.
 */
public class ListItemAdapter extends ArrayAdapter<ListItem> {
    private final List<ListItem> mAllItems;

    public ListItemAdapter(Context context, int resource, List<ListItem> items) {
        // Both lists are copies, so clear() and addAll() on the shown list leave the caller's list
        // and mAllItems untouched.
        super(context, resource, new ArrayList<>(items));
        mAllItems = new ArrayList<>(items);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<ListItem> kept = new ArrayList<>();
                for (ListItem item : mAllItems) {
                    // A null or empty constraint keeps everything; an item whose parent uid is
                    // null never equals a non-empty constraint.
                    if (constraint == null || constraint.length() == 0 || constraint.toString().equals(item.getParentUid())) {
                        kept.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = kept;
                results.count = kept.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Off so clear() and addAll() don't each notify; the single notifyDataSetChanged()
                // redraws once and turns notify-on-change back on.
                setNotifyOnChange(false);
                clear();
                addAll((List<ListItem>) results.values);
                notifyDataSetChanged();
            }
        };
    }
}
