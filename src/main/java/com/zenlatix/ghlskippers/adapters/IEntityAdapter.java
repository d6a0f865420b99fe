/*
 * A generic RecyclerView adapter for IEntity lists. Each row is bound through an EntityForm built
 * over the holder's entity view, and the listener is told about clicks, long clicks, binds and
 * undone removals. Clicking a row records it as selected; when selection display is on, all rows
 * are re-bound so only that row gets the accent background. Drag moves reorder the backing list in
 * place. A swipe dismiss removes the item and can offer a Snackbar "Undo" that puts it back at the
 * same index. The data set is held by reference, so its owner and this adapter change the same
 * list.
 */
package com.zenlatix.ghlskippers.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlatix.amrbase.adapters.ItemTouchHelperAdapter;
import com.zenlatix.amrbase.businessobjects.EntityForm;
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.amrbase.utility.DialogUtils;
import com.zenlatix.ghlskippers.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.Collections;
import java.util.List;

public class IEntityAdapter<T extends IEntity> extends RecyclerView.Adapter<IEntityAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * mEntityView is set by onCreateViewHolder. mEntityForm is created on the first bind and
     * reused on later binds.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View mEntityView;
        private EntityForm mEntityForm;

        public ViewHolder(View v) {
            super(v);
        }

        /**
         * onClick and onLongClick receive the row's entity. onBound runs at the end of each bind,
         * and onUndoRemove runs after an undo.
         */
        public interface IIEntityViewHolderListener {
            void onClick(IEntity item);
            boolean onLongClick(IEntity item);
            void onBound(ViewHolder viewHolder, final int position);
            void onUndoRemove(IEntity item, int position);
        }
    }

    /**
     * Holds only the latest dismissal; a second dismissal before undo replaces it. -1 and null
     * mean nothing can be undone.
     */
    private int mRemovedPosition;
    private T mRemovedItem;

    /**
     * Stays -1 when the no-argument constructor is used, so such a subclass provides its own
     * onCreateViewHolder.
     */
    private int mItemLayoutID = -1;
    /**
     * 0 means the whole inflated item is the entity view; only a value above 0 is looked up as a
     * child view id.
     */
    private int mItemViewID;
    private List<T> mDataSet;
    private IEntity mSaveEntity;

    public boolean isDisplayUndo() {
        return mDisplayUndo;
    }

    public void setDisplayUndo(boolean displayUndo) {
        mDisplayUndo = displayUndo;
    }

    private boolean mDisplayUndo = true;
    private IEntityAdapter.ViewHolder.IIEntityViewHolderListener mListener;
    private boolean mShowSelection;

    /**
     * -1 means no selection; getSelectedItem would then call get(-1), which throws
     * IndexOutOfBoundsException.
     */
    private int mSelectedIndex = -1;

    /**
     * Leaves mDataSet null. getItemCount dereferences it, so setDataSet must be called before the
     * adapter is attached.
     */
    public IEntityAdapter() {
        // constructor for derived types
    }

    public IEntityAdapter(List<T> myDataSet, IEntity mySaveEntity, int myItemLayoutID) {
        this(myDataSet, mySaveEntity, myItemLayoutID, null, false);
    }

    public IEntityAdapter(List<T> myDataSet, IEntity mySaveEntity, int myItemLayoutID, IEntityAdapter.ViewHolder.IIEntityViewHolderListener myListener) {
        this(myDataSet, mySaveEntity, myItemLayoutID, myListener, false);
    }

    /**
     * setHasStableIds is called here, before any observer can be registered, as RecyclerView
     * requires.
     */
    public IEntityAdapter(List<T> myDataSet, IEntity mySaveEntity, int myItemLayoutID, IEntityAdapter.ViewHolder.IIEntityViewHolderListener myListener, boolean myShowSelection) {
        mDataSet = myDataSet;
        mSaveEntity = mySaveEntity;
        mItemLayoutID = myItemLayoutID;
        mListener = myListener;
        mShowSelection = myShowSelection;
        setHasStableIds(true);
    }


    /**
     * This constructor leaves selection display off and sets the child view id that becomes the
     * entity view.
     */
    public IEntityAdapter(List<T> myDataSet, IEntity mySaveEntity, int myItemLayoutID, int myItemViewID, IEntityAdapter.ViewHolder.IIEntityViewHolderListener myListener) {
        mDataSet = myDataSet;
        mSaveEntity = mySaveEntity;
        mItemLayoutID = myItemLayoutID;
        mItemViewID = myItemViewID;
        mListener = myListener;
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public IEntityAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(mItemLayoutID, parent, false);
        ViewHolder vh = new ViewHolder(view);
        // if an ID was provided for the main view, get the view
        vh.mEntityView = view;
        // For example, a layout wrapping a card could pass the card's id here, so the form and
        // background apply to the card rather than the outer item view.
        if (mItemViewID > 0) {
            vh.mEntityView = view.findViewById(mItemViewID);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final @NonNull IEntityAdapter.ViewHolder holder, int position) {
        // The index comes from the current adapter position at click time. Re-binding every row
        // lets the previously selected row fall back to the transparent colour.
        holder.itemView.setOnClickListener(view -> {
            mSelectedIndex = holder.getAdapterPosition();
            if (mShowSelection) notifyDataSetChanged();
            if (mListener != null) mListener.onClick(mDataSet.get(mSelectedIndex));
        });
        // The long-click handler uses the position captured at bind time.
        holder.itemView.setOnLongClickListener(view -> mListener != null && mListener.onLongClick(mDataSet.get(position)));
        // Reusing the form keeps recycled rows from building a new EntityForm on every bind.
        if (holder.mEntityForm == null) {
            holder.mEntityForm = new EntityForm(holder.mEntityView, mDataSet.get(position), mSaveEntity);
        }
        else {
            // replace the contents of the view
            holder.mEntityForm.setEntity(mDataSet.get(position), mSaveEntity);
        }
        int bgColor = getBackgroundColor(holder.mEntityView.getContext(), position);
        // Every color is applied, the transparent 0 included, so a deselected row is reset.
        // Backgrounds that are neither null nor a ColorDrawable are left alone.
        if (holder.mEntityView.getBackground() == null) {
            holder.mEntityView.setBackgroundColor(bgColor);
        } else if (holder.mEntityView.getBackground() instanceof ColorDrawable) {
            ColorDrawable cd = ((ColorDrawable) holder.mEntityView.getBackground());
            if (cd.getColor() != bgColor) {
                holder.mEntityView.setBackgroundColor(bgColor);
            }
        }
        if (mListener != null) mListener.onBound(holder, position);
    }

    /**
     * When mShowSelection is true and mSelectedIndex is 2, row 2 gets colorAccent and every other
     * row gets amrTransparent. When mShowSelection is false, every row is transparent.
     */
    public int getBackgroundColor(Context context, int position) {
        if (mShowSelection && position == mSelectedIndex) {
            return ContextCompat.getColor(context, R.color.colorAccent);
        } else {
            return ContextCompat.getColor(context, R.color.amrTransparent);
        }
    }



    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public IEntity getItem(int position) {
        return mDataSet.get(position);
    }

    /**
     * Valid only while mSelectedIndex is a current index in the list.
     */
    public IEntity getSelectedItem() {
        return mDataSet.get(mSelectedIndex);
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }

    public IEntityAdapter.ViewHolder.IIEntityViewHolderListener getListener() {
        return mListener;
    }

    public void setListener(IEntityAdapter.ViewHolder.IIEntityViewHolderListener myListener) {
        mListener = myListener;
    }

    public List<T> getDataSet() {
        return mDataSet;
    }

    public void setDataSet(List<T> myDataSet) {
        mDataSet = myDataSet;
    }

    public IEntity getSaveEntity() {
        return mSaveEntity;
    }

    public void setSaveEntity(IEntity mySaveEntity) {
        mSaveEntity = mySaveEntity;
    }

    @Override
    public long getItemId(int position) {
        // The identity hash, not hashCode, which is equal for entities that share a uid.
        return System.identityHashCode(getItem(position));
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps shift the items in between. Moving from 1 to 4 swaps (1,2), (2,3), then
        // (3,4): the item from 1 ends at 4 and the items from 2 to 4 each move down one.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mDataSet, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mDataSet, i, i - 1);
            }
        }
        // notifyItemMoved drives the move animation. The full refresh then re-binds every row,
        // which also refreshes the position each long-click handler captured.
        notifyItemMoved(fromPosition, toPosition);
        notifyDataSetChanged();
    }

    @Override
    public void onItemDismiss(int position, RecyclerView recyclerView) {
        // A position at or past the end is ignored, leaving the list and the undo state unchanged.
        if (position >= mDataSet.size()) {
            return;
        }
        // record the deletion
        mRemovedPosition = position;
        // The item is taken out of mDataSet and kept here. Undo inserts it back at
        // mRemovedPosition.
        mRemovedItem = mDataSet.remove(position);

        notifyItemRemoved(position);
        notifyDataSetChanged();

        // With undo display off, no Snackbar is shown and the removal stays in the list.
        if (mDisplayUndo) {
            DialogUtils.showSnackbarColor(
                    Snackbar.make(
                            recyclerView,
                            mRemovedItem.getDisplay() + " removed",
                            Snackbar.LENGTH_LONG)
                            .setAction("Undo", view -> {
                                // Re-inserts at the original index. For example, dismissing B from
                                // [A,B,C] records 1, and undo restores [A,B,C].
                                if (mRemovedPosition >= 0 && mRemovedItem != null) {
                                    mDataSet.add(mRemovedPosition, mRemovedItem);
                                    notifyItemInserted(mRemovedPosition);
                                }
                                notifyDataSetChanged();
                                if (mListener != null) {
                                    mListener.onUndoRemove(mRemovedItem, mRemovedPosition);
                                }
                                // The undo state is cleared after the listener runs, so the
                                // listener still receives the restored item and its index.
                                mRemovedPosition = -1;
                                mRemovedItem = null;
                            })
            );
        }
    }
}
