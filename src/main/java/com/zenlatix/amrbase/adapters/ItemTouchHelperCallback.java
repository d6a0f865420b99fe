/*
 * ItemTouchHelper callback whose drag and swipe switches and axis are fixed at construction.
 * Section header rows from SectionedRecyclerViewAdapter can be neither dragged nor swiped. Every
 * move step, finished swipe and swipe drawing frame is handed to an IBehaviourWatcher, and each
 * forward is skipped when the watcher is null.
 */
package com.zenlatix.amrbase.adapters;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An implementation of {@link ItemTouchHelper.Callback} that enables drag & drop and
 * swipe events, forwarding them to an {@link IBehaviourWatcher}.
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    /**
     * onItemMove fires at each step of a drag, not once on drop; onItemSwiped receives the
     * RecyclerView given to the constructor; onSwiping takes over drawing while a row is swiped.
     */
    public interface IBehaviourWatcher {
        void onItemMove(int fromPosition, int toPosition);
        void onItemSwiped(int position, int direction, RecyclerView recyclerView);
        void onSwiping(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY);
    }

    private final IBehaviourWatcher mBehaviourWatcher;
    private final RecyclerView mRecyclerView;
    /**
     * A value of 1 gives sideways drags and vertical swipes; any other value gives vertical drags
     * and sideways swipes.
     */
    private final int mScrollDirection;
    private final boolean mLongPressDragEnabled, mItemViewSwipeEnabled;

    public ItemTouchHelperCallback(IBehaviourWatcher behaviourWatcher, RecyclerView recyclerView, int scrollDirection, boolean longPressDragEnabled, boolean itemViewSwipeEnabled) {
        mBehaviourWatcher = behaviourWatcher;
        mRecyclerView = recyclerView;
        mScrollDirection = scrollDirection;
        mLongPressDragEnabled = longPressDragEnabled;
        mItemViewSwipeEnabled = itemViewSwipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return mLongPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return mItemViewSwipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags, swipeFlags;
        // Zero flags on headers stop ItemTouchHelper from starting any gesture on them.
        if (viewHolder instanceof SectionedRecyclerViewAdapter.SectionViewHolder) {
            dragFlags = 0;
            swipeFlags = 0;
        }
        else {
            if (mScrollDirection == 1) {
                // Drag sideways, swipe up or down
                dragFlags = isLongPressDragEnabled() ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
                swipeFlags = isItemViewSwipeEnabled() ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
            } else {
                // Drag up or down, swipe sideways
                dragFlags = isLongPressDragEnabled() ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
                swipeFlags = isItemViewSwipeEnabled() ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
            }
        }

        return makeMovementFlags(dragFlags, swipeFlags);
    }

	/**
	 * Returning true tells ItemTouchHelper the move took place, even when there is no watcher to
	 * reorder the data.
	 */
	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (mBehaviourWatcher != null) {
            mBehaviourWatcher.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		if (mBehaviourWatcher != null) {
            // Hands over the RecyclerView stored at construction, not the one the holder is
            // attached to.
            mBehaviourWatcher.onItemSwiped(viewHolder.getAdapterPosition(), direction, mRecyclerView);
        }
	}

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // During swipes, super is not called, so the row is not moved by dX; the watcher must draw
        // or translate it. Drags keep the default drawing.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if (mBehaviourWatcher != null) {
                mBehaviourWatcher.onSwiping(c, recyclerView, viewHolder, dX, dY);
            }
        } else super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
