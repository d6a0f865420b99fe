/*
 * Wraps an IEntityAdapter and shows its rows with header rows inserted between them, each header
 * described by a Section. Headers are kept in a SparseArray keyed by their position in the
 * combined list. Every call that reaches the base adapter first goes through
 * sectionedPositionToPosition, and base change notifications come back through
 * positionToSectionedPosition. Header positions are fixed when setSections runs and are not
 * recomputed when the base adapter changes. Header rows use their title layout resource as view
 * type and are inflated here, while all other rows are created and bound by the base adapter.
 */
package com.zenlatix.amrbase.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlatix.amrbase.businessobjects.EntityForm;
import com.zenlatix.amrbase.businessobjects.IEntity;

import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
    private final SectionViewHolder.SectionViewHolderListener mSectionViewHolderListener;
    private final Context mContext;
    /**
     * Becomes false once the base adapter reports no items, which makes getItemCount return zero
     * so headers are not shown over an empty list; it starts true and only the observer callbacks
     * recompute it.
     */
    private boolean mValid = true;
    /**
     * Maps each header's combined-list position to its Section; keys ascend in the order
     * setSections appended them, and the offset loops below walk them in that order.
     */
    private final SparseArray<Section> mSections = new SparseArray<>();
    private final IEntityAdapter mBaseAdapter;

    public SectionedRecyclerViewAdapter(Context context, IEntityAdapter baseAdapter, SectionViewHolder.SectionViewHolderListener sectionViewHolderListener) {
        mBaseAdapter = baseAdapter;
        mContext = context;
        mSectionViewHolderListener = sectionViewHolderListener;
        // Relays base adapter changes to this adapter's observers, shifting the start position
        // past the headers before it; the item count is passed on unchanged.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyItemRangeChanged(positionToSectionedPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyItemRangeInserted(positionToSectionedPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyItemRangeRemoved(positionToSectionedPosition(positionStart), itemCount);
            }
        });
    }

    public IEntityAdapter getBaseAdapter() {
        return mBaseAdapter;
    }

    /**
     * Returns the header Section at a combined-list position, or null for an item row.
     */
    public Section getSection(int position) {
        return mSections.get(position);
    }

    /**
     * One header row: firstPosition is the base-adapter position of the first item under it,
     * sectionedPosition is filled in by setSections, and titleLayout is the layout resource
     * inflated for the header and also used as its view type.
     */
    public static class Section {
        int firstPosition;
        int sectionedPosition;
        int titleLayout;
        /**
         * When set, onBindViewHolder attaches this entity to the header view through an
         * EntityForm.
         */
        public IEntity bindEntity;

        public Section(int firstPosition, int titleLayout) {
            this.firstPosition = firstPosition;
            this.titleLayout = titleLayout;
        }

        public Section(int firstPosition, int titleLayout, IEntity bindEntity) {
            this.firstPosition = firstPosition;
            this.titleLayout = titleLayout;
            this.bindEntity = bindEntity;
        }

        public int getTitleLayout() {
            return titleLayout;
        }
    }

    /**
     * Holder for a header row; header is the whole inflated title view.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public View header;

        public SectionViewHolder(View view) {
            super(view);
            header = view;
        }

        public interface SectionViewHolderListener {
            void onClick(IEntity entity);

            /**
             * Called after each header row is bound, with its combined-list position.
             */
            void onBound(SectionViewHolder sectionViewHolder, final int position);
        }
    }

    public SectionedRecyclerViewAdapter(Context context, IEntityAdapter baseAdapter) {
        this(context, baseAdapter, null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type matching any section's title layout marks a header; titleLayout stays 0 when
        // nothing matches, and layout resource IDs are positive, so the test below separates the
        // two. Header layout IDs must not equal any view type the base adapter returns.
        int titleLayout = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).getTitleLayout() == viewType) {
                titleLayout = viewType;
                break;
            }
        }

        if (titleLayout > 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(titleLayout, parent, false);
            return new SectionViewHolder(v);
        } else {
            return mBaseAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            // The EntityForm is created once per header view and kept in its tag; a recycled view
            // reuses it and only swaps in this section's entity. Headers without bindEntity leave
            // the tag as it is.
            if (mSections.get(position).bindEntity != null) {
                EntityForm entityForm = (EntityForm) holder.itemView.getTag();
                if (holder.itemView.getTag() == null) {
                    entityForm = new EntityForm(holder.itemView, mSections.get(position).bindEntity);
                    holder.itemView.setTag(entityForm);
                } else {
                    entityForm.setEntity(mSections.get(position).bindEntity);
                }
            }

            if (mSectionViewHolderListener != null) {
                mSectionViewHolderListener.onBound((SectionViewHolder) holder, position);
            }
        } else {
            IEntityAdapter.ViewHolder vh = (IEntityAdapter.ViewHolder) holder;
            mBaseAdapter.onBindViewHolder(vh, sectionedPositionToPosition(position));
            // The listener reads the holder's adapter position at click time instead of capturing
            // position, so clicks still map to the right item after rows move; NO_POSITION, seen
            // while a layout is pending, is ignored.
            vh.itemView.setOnClickListener(v -> {
                if (mBaseAdapter.getListener() != null && vh.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mBaseAdapter.getListener().onClick(mBaseAdapter.getItem(sectionedPositionToPosition(vh.getAdapterPosition())));
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (isSectionHeaderPosition(position))
                ? getItem(position).getTitleLayout()
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position));
    }

    /**
     * Sections are expected in ascending firstPosition order, since each header shifts every later
     * one by one. Example: firstPositions 0 and 3 give headers at 0 and 4, base items 0 to 2 at 1
     * to 3, and base item 3 at 5. Previous sections are replaced and the whole list is refreshed.
     */
    public void setSections(List<Section> sections) {
        mSections.clear();
        int offset = 0; // offset positions for the headers we're adding
        for (Section section : sections) {
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }
        notifyDataSetChanged();
    }

    /**
     * Adds one for every header whose first base position is at or before position. With headers
     * for base positions 0 and 3, base position 2 maps to 3 and base position 3 maps to 5.
     */
    public int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).firstPosition > position) {
                break;
            }
            ++offset;
        }
        return position + offset;
    }

    /**
     * Header rows have no base position and give NO_POSITION (-1). For an item row, one is
     * subtracted for every header at or before it, so combined position 5 with headers at 0 and 4
     * maps to base position 3.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }

        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    public boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    public Section getItem(int position) {
        return mSections.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Header IDs count down from Integer.MAX_VALUE by the header's index in the array, so each
        // header gets a distinct ID; item IDs come from the base adapter at the translated
        // position.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemCount() {
        // Base items plus headers, or zero while mValid is false.
        return (mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Headers translate to -1, so a move is passed on, in base positions, only when both ends
        // are item rows.
        if (sectionedPositionToPosition(fromPosition) >= 0 && sectionedPositionToPosition(toPosition) >= 0) {
            mBaseAdapter.onItemMove(sectionedPositionToPosition(fromPosition), sectionedPositionToPosition(toPosition));
        }
    }

    @Override
    public void onItemDismiss(int position, RecyclerView recyclerView) {
        // The position is translated before the dismissal reaches the base adapter, so a header
        // position arrives there as NO_POSITION.
        mBaseAdapter.onItemDismiss(sectionedPositionToPosition(position), recyclerView);
    }
}
