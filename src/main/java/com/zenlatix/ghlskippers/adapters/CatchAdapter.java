/*
 * Shows a list of catch records, one row per species. Each row holds retained and released counts
 * and weights, split into legal and sub-legal columns. Main-species rows and other rows use
 * different layouts, and the other-species layout also depends on the "show_all_weights"
 * preference. The ViewHolder looks up every text view it might need. Binding then fills only the
 * views the inflated layout actually contains. After the texts are set, the listener's onBound
 * callback gets the last word on each row. The undo flag is kept in this class's own field.
 */
package com.zenlatix.ghlskippers.adapters;

import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.businessobjects.Catch;

import java.util.List;

public class CatchAdapter extends com.zenlatix.amrbase.adapters.IEntityAdapter<Catch> {
    /**
     * Starts true. The two overrides below read and write only this field, not any state held by
     * the base adapter.
     */
    private boolean mDisplayUndo = true;

    @Override
    public boolean isDisplayUndo() {
        return mDisplayUndo;
    }

    @Override
    public void setDisplayUndo(boolean displayUndo) {
        mDisplayUndo = displayUndo;
    }

    /**
     * Several layouts share this one holder, and each layout contains only some of the ids.
     * findViewById returns null for an id the layout lacks, so any of these fields may be null.
     */
    public static class ViewHolder extends com.zenlatix.amrbase.adapters.IEntityAdapter.ViewHolder {
        private final View mEntityView;

        private final TextView mSpecies, mLegal, mSubLegal;
        private final TextView mRetainedPieces, mRetainedWeight, mRetainedBait;
        private final TextView mReleasedPieces, mReleasedWeight, mReleasedLiced;
        private final TextView mRetainedPiecesSubLegal, mRetainedWeightSubLegal, mRetainedBaitSubLegal;
        private final TextView mReleasedPiecesSubLegal, mReleasedWeightSubLegal, mReleasedLicedSubLegal;


        /**
         * All fifteen views are looked up once, when the holder is created, so binding does no
         * view lookups.
         */
        public ViewHolder(View v) {
            super(v);
            mEntityView = v;

            mSpecies = v.findViewById(R.id.txt_species);
            mLegal = v.findViewById(R.id.title_legal);
            mSubLegal = v.findViewById(R.id.title_sub_legal);

            mRetainedPieces = v.findViewById(R.id.txt_retained_pieces);
            mRetainedWeight = v.findViewById(R.id.txt_retained_weight);
            mRetainedBait = v.findViewById(R.id.txt_retained_bait);

            mReleasedPieces = v.findViewById(R.id.txt_released_pieces);
            mReleasedWeight = v.findViewById(R.id.txt_released_weight);
            mReleasedLiced = v.findViewById(R.id.txt_released_liced);

            mRetainedPiecesSubLegal = v.findViewById(R.id.txt_retained_pieces_sub_legal);
            mRetainedWeightSubLegal = v.findViewById(R.id.txt_retained_weight_sub_legal);
            mRetainedBaitSubLegal = v.findViewById(R.id.txt_retained_bait_sub_legal);

            mReleasedPiecesSubLegal = v.findViewById(R.id.txt_released_pieces_sub_legal);
            mReleasedWeightSubLegal = v.findViewById(R.id.txt_released_weight_sub_legal);
            mReleasedLicedSubLegal = v.findViewById(R.id.txt_released_liced_sub_legal);
        }
    }

    /**
     * The no-argument base constructor is used, and the data set, save entity and listener are
     * then set through setters.
     */
    public CatchAdapter(List<Catch> myDataSet, IEntity mySaveEntity,
            com.zenlatix.amrbase.adapters.IEntityAdapter.ViewHolder.IIEntityViewHolderListener myListener) {
        super();
        super.setDataSet(myDataSet);
        super.setSaveEntity(mySaveEntity);
        super.setListener(myListener);
        // RecyclerView only lets stable ids be switched on before any observer is registered, so
        // this must happen in the constructor, before the adapter is attached.
        setHasStableIds(true);
    }

    @Override
    public void onViewRecycled(@NonNull com.zenlatix.amrbase.adapters.IEntityAdapter.ViewHolder holder) {
        // The click listeners are cleared so a recycled view keeps no handler bound to its
        // previous row before it is bound again.
        holder.itemView.setOnClickListener(null);
        holder.itemView.setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }

    public static final int VIEW_TYPE_CATCH_MAIN = 0;
    public static final int VIEW_TYPE_CATCH_EXTRA = 1;
    public static final int VIEW_TYPE_TITLE_MAIN = 2;
    public static final int VIEW_TYPE_TITLE_EXTRA = 3;

    @Override
    public int getItemViewType(int position) {
        IEntity catchItem = getItem(position);
        // Only a Catch whose isMainSpecies() is true gets VIEW_TYPE_CATCH_MAIN. Any other item,
        // including a non-Catch entity, falls to VIEW_TYPE_CATCH_EXTRA.
        return catchItem instanceof Catch && ((Catch) catchItem).isMainSpecies() ? VIEW_TYPE_CATCH_MAIN : VIEW_TYPE_CATCH_EXTRA;
    }

    @NonNull
    @Override
    public CatchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        switch (viewType) {
            case VIEW_TYPE_CATCH_MAIN:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_catch_main, parent, false);
                break;
            case VIEW_TYPE_CATCH_EXTRA:
                // The preference is read each time a holder is inflated, with false when unset.
                // Changing it affects only holders created afterwards; existing holders keep their
                // layout until they are recreated.
                boolean showAllWeights = PreferenceManager.getDefaultSharedPreferences(parent.getContext()).getBoolean("show_all_weights", false);

                v = LayoutInflater.from(parent.getContext())
                        .inflate(showAllWeights ? R.layout.listitem_catch_weight : R.layout.listitem_catch, parent, false);
                break;
            // Any other view type value is passed straight to inflate and so is treated as a
            // layout resource id.
            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(viewType, parent, false);
        }

        return new CatchAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final @NonNull com.zenlatix.amrbase.adapters.IEntityAdapter.ViewHolder holder, int position) {
        // get element from your dataset at this position
        // replace the contents of the view with that element
        Catch catchItem = getDataSet().get(position);
        // The cast assumes the holder was created by this adapter's onCreateViewHolder.
        ViewHolder catchHolder = (ViewHolder) holder;

        // Each view is filled only if the inflated layout has it. For example, in a layout without
        // txt_retained_bait, mRetainedBait is null and that value is skipped.
        if (catchHolder.mSpecies != null) {
            catchHolder.mSpecies.setText(catchItem.getSpecies().getDisplay());
        }

        if (catchHolder.mRetainedPieces != null) {
            catchHolder.mRetainedPieces.setText(catchItem.getRetainedPiecesDisplay());
        }

        if (catchHolder.mRetainedWeight != null) {
            catchHolder.mRetainedWeight.setText(catchItem.getRetainedWeightDisplay());
        }

        if (catchHolder.mRetainedBait != null) {
            catchHolder.mRetainedBait.setText(catchItem.getRetainedBaitDisplay());
        }

        if (catchHolder.mReleasedPieces != null) {
            catchHolder.mReleasedPieces.setText(catchItem.getReleasedPiecesDisplay());
        }

        if (catchHolder.mReleasedWeight != null) {
            catchHolder.mReleasedWeight.setText(catchItem.getReleasedWeightDisplay());
        }

        if (catchHolder.mReleasedLiced != null) {
            catchHolder.mReleasedLiced.setText(catchItem.getReleasedLicedDisplay());
        }

        if (catchHolder.mRetainedPiecesSubLegal != null) {
            catchHolder.mRetainedPiecesSubLegal.setText(catchItem.getRetainedPiecesSubLegalDisplay());
        }

        if (catchHolder.mRetainedWeightSubLegal != null) {
            catchHolder.mRetainedWeightSubLegal.setText(catchItem.getRetainedWeightSubLegalDisplay());
        }

        if (catchHolder.mRetainedBaitSubLegal != null) {
            catchHolder.mRetainedBaitSubLegal.setText(catchItem.getRetainedBaitSubLegalDisplay());
        }

        if (catchHolder.mReleasedPiecesSubLegal != null) {
            catchHolder.mReleasedPiecesSubLegal.setText(catchItem.getReleasedPiecesSubLegalDisplay());
        }

        if (catchHolder.mReleasedWeightSubLegal != null) {
            catchHolder.mReleasedWeightSubLegal.setText(catchItem.getReleasedWeightSubLegalDisplay());
        }

        if (catchHolder.mReleasedLicedSubLegal != null) {
            catchHolder.mReleasedLicedSubLegal.setText(catchItem.getReleasedLicedSubLegalDisplay());
        }

        // The listener runs after all texts are set, so it can change anything this method has
        // just written.
        if (getListener() != null) {
            getListener().onBound(holder, position);
        }
    }
}
