/*
 * RecyclerView adapter that shows a list of entities, each row bound through an EntityForm built
 * from the row's entity together with a shared save entity. Clicks record a selected index that
 * can be highlighted through the background colour, unless a formatter supplies colours instead.
 * The optional listener hears about each bind, click and long click. As an ItemTouchHelperAdapter
 * it reorders the backing list on drags, and it removes items on swipes with an optional Undo
 * snackbar that restores the last removed item. The list is shared, not copied, and is edited in
 * place.
 */
package com.zenlatix.amrbase.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlatix.amrbase.R;
import com.zenlatix.amrbase.businessobjects.EntityForm;
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.google.android.material.snackbar.Snackbar;

import java.util.Collections;
import java.util.List;

/**
 * Adapter for displaying IEntity based instances in a RecyclerView
 */
public class IEntityAdapter<T extends IEntity> extends RecyclerView.Adapter<IEntityAdapter.ViewHolder> implements ItemTouchHelperAdapter {
    /**
     * Interface designed to listen for onClick events
     */
    public interface OnItemClickListener {
        void onItemClicked(int position);
    }
    /**
     * Interface designed to listen for onLongClick events
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClicked(int position);
    }

    /**
     * mEntityView is the view the form binds to, which is either the whole row or a child found by
     * id; mEntityForm is created on the first bind and then reused.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mEntityView;
        public EntityForm mEntityForm;

        //region Interfaces
        //region Support Interfaces
        public interface IViewFormatting {
            /**
             * When a formatter is set, it decides every row's colour, and the built-in selection
             * highlight is not used.
             */
            int getBackgroundColor(Context context, int position);
        }
        public interface IIEntityViewHolderListener {
            void onBound(ViewHolder holder, final int position);
            void onClick(IEntity item);
            boolean onLongClick(IEntity item);
        }
        //endregion Support Interfaces

        //region Constructor

        public ViewHolder(View v) {
            super(v);
            mEntityView = v;
        }
        //endregion Constructor
        //endregion Interfaces

    }

    //region Attributes
    private List<T> mDataSet;
    /**
     * Passed to every EntityForm alongside the row's own entity.
     */
    private IEntity mSaveEntity;
    /**
     * When mItemViewID is positive, each form binds to that child view instead of the inflated
     * row.
     */
    private int mItemLayoutID = -1, mItemViewID;
    private ViewHolder.IIEntityViewHolderListener mListener;
    private ViewHolder.IViewFormatting mFormatter;
    private boolean mShowSelection, mDisplayUndo = true;
    /**
     * -1 means nothing is selected; getSelectedItem needs a valid index.
     */
    private int mSelectedIndex = -1;
    /**
     * The last swiped-away item and its former position, kept for Undo; set to null and -1 after
     * Undo runs.
     */
    private T mRemovedItem;
    private int mRemovedPosition;

    //endregion Attributes

    //region Properties - Getters AND Setters
    public boolean isDisplayUndo() {
        return mDisplayUndo;
    }
    public void setDisplayUndo(boolean value) {
        this.mDisplayUndo = value;
    }
    //endregion Properties - Getters AND Setters

    //region Constructors
    public IEntityAdapter() {}
    public IEntityAdapter(List<T> myDataSet, IEntity mySaveEntity, @LayoutRes int myItemLayoutID, ViewHolder.IIEntityViewHolderListener myListener, ViewHolder.IViewFormatting myFormatter, boolean myShowSelection, int mySelectedIndex) {
        mDataSet = myDataSet;
        mSaveEntity = mySaveEntity;
        mItemLayoutID = myItemLayoutID;
        mListener = myListener;
        mFormatter = myFormatter;
        mShowSelection = myShowSelection;
        mSelectedIndex = mySelectedIndex;

        // Ids come from getItemId, which uses each item's identity hash code.
        setHasStableIds(true);
    }

    /**
     * The shorter constructors delegate with no highlight and no selection, and without a listener
     * or formatter where omitted.
     */
    public IEntityAdapter(List<T> myDataSet, IEntity mySaveEntity, @LayoutRes int myItemLayoutID) {
        this(myDataSet, mySaveEntity, myItemLayoutID, null, null, false, -1);
    }
    public IEntityAdapter(List<T> myDataSet, IEntity mySaveEntity, @LayoutRes int myItemLayoutID, ViewHolder.IIEntityViewHolderListener myListener) {
        this(myDataSet, mySaveEntity, myItemLayoutID, myListener, null, false, -1);
    }
    public IEntityAdapter(List<T> myDataSet, IEntity mySaveEntity, @LayoutRes int myItemLayoutID, ViewHolder.IIEntityViewHolderListener myListener, ViewHolder.IViewFormatting myFormatter) {
        this(myDataSet, mySaveEntity, myItemLayoutID, myListener, myFormatter, false, -1);
    }

    //endregion Constructors

    //region Overriders
    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(mItemLayoutID, parent, false);
        ViewHolder vh = new ViewHolder(v);

        vh.mEntityView = v;
        // Only ids above zero are looked up, so the default of zero keeps the whole row as the
        // bound view.
        if (mItemViewID > 0) {
            vh.mEntityView = v.findViewById(mItemViewID);
        }

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The position is read from the holder when the click happens, not from the bind argument,
        // because moves and removals shift rows without rebinding. If the row is being removed,
        // the position is NO_POSITION; the index is still stored, but the listener is skipped.
        holder.itemView.setOnClickListener((View view) -> {
            mSelectedIndex = holder.getAdapterPosition();
            // A full refresh repaints both the old and the new selected row.
            if (mShowSelection) notifyDataSetChanged();
            if (mListener != null && mSelectedIndex != RecyclerView.NO_POSITION) {
                mListener.onClick(mDataSet.get(mSelectedIndex));
            }
        });
        holder.itemView.setOnLongClickListener((View v) -> {
            if (mListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                return mListener.onLongClick(mDataSet.get(holder.getAdapterPosition()));
            }
            return false;
        });

        // Reusing the form on rebinding only swaps the entity, instead of building a new form for
        // each bind.
        if (holder.mEntityForm == null) holder.mEntityForm = new EntityForm(holder.mEntityView, mDataSet.get(position), mSaveEntity);
        else holder.mEntityForm.setEntity(mDataSet.get(position), mSaveEntity);
        final int backgroundColor = getBackgroundColor(holder.mEntityView.getContext(), position);
        // The colour is applied only when the view has no background or a plain colour that
        // differs. Other drawable types are left alone, so a layout's own background is kept.
        if (holder.mEntityView.getBackground() == null) {
            holder.mEntityView.setBackgroundColor(backgroundColor);
        } else if (holder.mEntityView.getBackground() instanceof ColorDrawable) {
            if (((ColorDrawable) holder.mEntityView.getBackground()).getColor() != backgroundColor) {
                holder.mEntityView.setBackgroundColor(backgroundColor);
            }
        }
        if (mListener != null) {
            mListener.onBound(holder, position);
        }
    }

    /**
     * The formatter takes priority; otherwise the accent colour is used for the selected row when
     * highlighting is on, and transparent for all other rows. For example, with highlighting on
     * and index 2 selected, row 2 gets the accent colour and every other row is transparent.
     */
    private int getBackgroundColor(Context context, int position) {
        if (mFormatter != null) {
            return mFormatter.getBackgroundColor(context, position);
        } else {
            if (mShowSelection) {
                if (position == mSelectedIndex) {
                    return ContextCompat.getColor(context, R.color.colorAccent);
                }
            }
            return ContextCompat.getColor(context, R.color.amrTransparent);
        }
    }

    // Return the size of your mDataSet (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // mDataSet is null after the no-arg constructor, so setDataSet must come first.
        return mDataSet.size();
    }
    //endregion Overriders

    //region Properties
    public IEntity getItem(int position) {
        return mDataSet.get(position);
    }
    public IEntity getSelectedItem() {
        return mDataSet.get(mSelectedIndex);
    }

    /**
     * Does not notify, so the highlight changes only on the next rebind or refresh.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.mSelectedIndex = selectedIndex;
    }
    // Properties
    public ViewHolder.IIEntityViewHolderListener getListener() {
        return mListener;
    }
    public void setListener(ViewHolder.IIEntityViewHolderListener value) {
        this.mListener = value;
    }
    public List<T> getDataSet() {
        return mDataSet;
    }
    public void setDataSet(List<T> value) {
        this.mDataSet = value;
    }
    public IEntity getSaveEntity() {
        return mSaveEntity;
    }
    public void setSaveEntity(IEntity value) {
        this.mSaveEntity = value;
    }
    //endregion Properties

    //region Interface implementations
    @Override
    public long getItemId(int position) {
        // The identity hash, not hashCode, which is equal for entities that share a uid.
        return System.identityHashCode(getItem(position));
    }
    /**
     * Adjacent swaps carry the item to its target while the rows between shift one place. For
     * example, with a, b, c, d, moving 1 to 3 gives a, c, b, d, then a, c, d, b.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mDataSet, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mDataSet, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);

        // Rebinding every row refreshes the position-based background colours and onBound calls
        // after the order changes.
        notifyDataSetChanged();
    }
    @Override
    public void onItemDismiss(int position, RecyclerView recyclerView) {
        // Positions past the end are ignored.
        if (position >= mDataSet.size()) return;

        // A second dismissal before Undo overwrites these fields, so only the latest removal can
        // be restored.
        mRemovedPosition = position;
        mRemovedItem = mDataSet.remove(position);
        notifyItemRemoved(position);

        notifyDataSetChanged();
        // The message uses the removed entity's display text. The Undo action reinserts the item
        // at its old index while the fields still hold it.
        if (mDisplayUndo) {
            Snackbar snackbar = Snackbar
                    .make(recyclerView, mRemovedItem.getDisplay() + " removed", Snackbar.LENGTH_LONG)
                    .setAction("Undo", (view) -> {
                        if (mRemovedPosition >= 0 && mRemovedItem != null) {
                            mDataSet.add(mRemovedPosition, mRemovedItem);
                            notifyItemInserted(mRemovedPosition);
                        }

                        notifyDataSetChanged();

                        // Clearing the fields makes any further Undo tap only refresh the list.
                        mRemovedPosition = -1;
                        mRemovedItem = null;
                    });

            snackbar.show();
        }
    }
    //endregion Interface implementations
}
