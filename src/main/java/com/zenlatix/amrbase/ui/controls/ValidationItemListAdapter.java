/*
 * Groups validation items into rows for a RecyclerView, one ValidationItemGroup per distinct tab
 * name, in the order each name first appears. Each row shows the tab name split on camel case
 * above a bulleted list of its items' error messages in the description colour. Tapping a row
 * passes that row's group to the listener.
 */
package com.zenlatix.amrbase.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlatix.amrbase.R;
import com.zenlatix.amrbase.businessobjects.ValidationItem;
import com.zenlatix.amrbase.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class ValidationItemListAdapter extends RecyclerView.Adapter<ValidationItemListAdapter.ViewHolder> {
    private final Context context;
    /**
     * A color resource id rather than a color value, resolved through the context when each row is
     * created.
     */
    private final int descriptionColor;
    /**
     * Holds one group per distinct tab name, in first-seen order.
     */
    private final List<ValidationItemGroup> mDataSet;
    ViewHolder.ValidationItemListener mListener;

    public ValidationItemListAdapter(Context context,
                                     int resourceColor, List<ValidationItem> myDataSet,
                                     ViewHolder.ValidationItemListener listener) {
        this.context = context;

        descriptionColor =
                resourceColor > 0 ? resourceColor : R.color.amrRed;
        mDataSet = new ArrayList<>();
        mListener = listener;

        for (ValidationItem item : myDataSet) {
            this.add(item);
        }
    }

    /**
     * Finds the group by a linear search on the tab name, creating and appending one on first use.
     * No adapter notification is sent here.
     */
    public void add(ValidationItem item) {
        ValidationItemGroup group = null;
        for (ValidationItemGroup g : mDataSet) {
            if (g.getTabName().equals(item.getTabName())) {
                group = g;
            }
        }

        if (group == null) {
            group = new ValidationItemGroup(item);
            mDataSet.add(group);
        }

        // The first item of a tab also goes into the group's own list, so a group of n items shows
        // n bullets.
        group.getObjects().add(item);
    }

    public List<ValidationItemGroup> getItems() {
        return mDataSet;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_validation, parent, false);

        ViewHolder vh = new ViewHolder(v);

        // Set once when the holder is created, since the colour is the same for every row.
        vh.mDescription.setTextColor(ContextCompat.getColor(context, descriptionColor));

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The click reports the group at the position this holder was bound to.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClick(mDataSet.get(position));
            }
        });

        ValidationItemGroup item = mDataSet.get(position);
        holder.mGroup.setText(Utility.splitOnCamelCase(item.getTabName()));

        StringBuilder sb = new StringBuilder();
        for (ValidationItem i : item.getObjects()) {
            // Each message gets its own line with a bullet prefix, e.g. "• Value required\n", so
            // the text ends with a newline.
            sb.append(String.format("\u2022 %s\n", i.getErrorMessage()));
        }

        holder.mDescription.setText(sb.toString());
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the item id.
        return position;
    }

    /**
     * Inner class whose group takes the context entity, tab name and group name from its first
     * item, with empty strings for the other two values; its items are kept in objects.
     */
    public class ValidationItemGroup extends ValidationItem {
        private final List<ValidationItem> objects = new ArrayList<>();

        public ValidationItemGroup(ValidationItem item) {
            super(item.getContextEntity(), "", "", item.getTabName(), item.getGroupName());
        }

        public List<ValidationItem> getObjects() {
            return objects;
        }

        public void add(ValidationItem item) {
            objects.add(item);
        }
    }

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mGroup;
        TextView mDescription;

        public ViewHolder(View v) {
            super(v);
            mGroup = v.findViewById(R.id.txt_group);
            mDescription = v.findViewById(R.id.txt_description);
        }

        public interface ValidationItemListener {
            void onClick(ValidationItem notice);
        }
    }
}
