/*
 * Lists the catches of one set/haul of the current trip, grouped into a main-species section and
 * an extra-species section, and lets the user add, edit and delete them. onCreate resolves the
 * set/haul uid from the arguments against the current trip. setSetHaul then binds a CatchAdapter,
 * wrapped in a SectionedRecyclerViewAdapter, over that set/haul's own catch list. After changes to
 * the list, sort cleans it, orders it and recomputes the section headers. Adding a species also
 * puts a clone of that catch into each set/haul of the trip that does not have that species yet.
 */
package com.zenlatix.ghlskippers.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlatix.amrbase.adapters.DividerItemDecoration;
import com.zenlatix.amrbase.adapters.IEntityAdapter;
import com.zenlatix.amrbase.adapters.SectionedRecyclerViewAdapter;
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.amrbase.utility.DialogUtils;
import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.adapters.CatchAdapter;
import com.zenlatix.ghlskippers.businessobjects.Catch;
import com.zenlatix.ghlskippers.businessobjects.SetHaul;
import com.zenlatix.ghlskippers.businessobjects.Trip;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CatchFragment extends Fragment
{
    /**
     * Argument key under which newInstance stores the set/haul uid that onCreate reads back.
     */
    public static final String ARG_SET_HAUL_UID = "set-haul-uid";
    /**
     * Taken from the "show_all_weights" preference. It picks the extra-section header layout and
     * decides whether the retained-weight field shows in edit dialogs for species that are not
     * main species.
     */
    private boolean mShowAllWeights;
    private String mSetHaulUid;
    private Trip mTrip;
    private CatchAdapter mCatchAdapter;
    private SetHaul mSetHaul;
    private SectionedRecyclerViewAdapter mCatchSectionsAdapter;
    private IEntityAdapter.ViewHolder.IIEntityViewHolderListener mListener;
    private RecyclerView mRecyclerView;
    private View mView;

    // Required empty public constructor
    public CatchFragment()
    {
        // Stays empty when the fragment is created without arguments.
        mSetHaulUid = "";
    }

    // Creates a new instance of the fragment for the given set/haul
    public static CatchFragment newInstance(String setUid)
    {
        CatchFragment fragment = new CatchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SET_HAUL_UID, setUid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The trip is read once at creation; when arguments are present it has to be non-null,
        // because getSetHaul is called on it.
        mTrip = (MyApplication.getCurrentTrip());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        mShowAllWeights = prefs.getBoolean("show_all_weights", false);

        if (getArguments() != null)
        {
            mSetHaulUid = getArguments().getString(ARG_SET_HAUL_UID);
            mSetHaul = mTrip.getSetHaul(mSetHaulUid);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_catch_list, container, false);
        mView.findViewById(R.id.fab_add).setVisibility(Trip.isEditable(mTrip) ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.fab_add).setOnClickListener((v) -> showCatchNew());
        // Set the adapter
        View list = mView.findViewById(R.id.list);
        list.setNestedScrollingEnabled(false);

        if (list instanceof RecyclerView)
        {
            mListener = new IEntityAdapter.ViewHolder.IIEntityViewHolderListener()
            {
                @Override
                public void onClick(IEntity item)
                {
                    if (Trip.isEditable(mTrip))
                        showCatchEdit((Catch) item);
                }

                @Override
                public boolean onLongClick(IEntity item)
                {
                    return false;
                }

                @Override
                public void onBound(IEntityAdapter.ViewHolder viewHolder, int position)
                {
                    Catch catchItem = mSetHaul.getCatches().get(position);
                    if (catchItem != null)
                    {
                        // Only main-species rows get their two column titles, set to the
                        // marketable and unmarketable strings.
                        int itemType = viewHolder.getItemViewType();
                        if (itemType == CatchAdapter.VIEW_TYPE_CATCH_MAIN)
                        {
                            ((TextView) viewHolder.itemView.findViewById(R.id.title_legal)).setText(R.string.marketable);
                            ((TextView) viewHolder.itemView.findViewById(R.id.title_sub_legal)).setText(R.string.unmarketable);
                        }
                    }
                }
            };
            mRecyclerView = (RecyclerView) list;
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mView.getContext(), RecyclerView.VERTICAL, false));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(mView.getContext(), RecyclerView.VERTICAL));
        }
        return mView;
    }

    /**
     * Resets the header to the plain catches string before adding any prefix, so repeated calls
     * don't stack titles. A title "A" gives "A - " followed by the catches text, while a null or
     * empty title leaves the plain text.
     */
    public void setTitle(String title)
    {
        TextView titleView = mView.findViewById(R.id.title_catches);
        titleView.setText(R.string.catches);
        if (title != null && !title.equals(""))
            titleView.setText(title + " - " + titleView.getText());
    }

    /**
     * Binds the fragment to a set/haul and has to run after onCreateView, since it uses mView and
     * mRecyclerView. It drops invalid catches, and on a locked trip empty ones too. Both adapters
     * are created only once; later calls just swap the CatchAdapter's data set, and the sectioned
     * adapter keeps wrapping that same instance. The adapter is attached to the list only the
     * first time, after sort has already set the sections.
     */
    public void setSetHaul(SetHaul set)
    {
        mSetHaul = set;
        mSetHaul.removeInvalidCatch();
        if (mTrip != null && mTrip.isLocked())
            mSetHaul.removeEmptyCatches(false);
        if (mCatchAdapter == null)
            this.mCatchAdapter = new CatchAdapter(mSetHaul.getCatches(), mTrip, mListener);
        else
            this.mCatchAdapter.setDataSet(mSetHaul.getCatches());
        if (mCatchSectionsAdapter == null)
            this.mCatchSectionsAdapter = new SectionedRecyclerViewAdapter(mView.getContext(), mCatchAdapter);
        sort();
        if (mRecyclerView.getAdapter() == null)
            mRecyclerView.setAdapter(mCatchSectionsAdapter);
    }

    /**
     * Sorts the catches in place and rebuilds the section headers. Header positions come from the
     * first element and from the first catch that is not a main species, so they line up with the
     * groups when the natural order puts main-species catches first. Example: [main, main, extra,
     * extra] gives a main header at 0 and an extra header at 2. An all-extra list gets only an
     * extra header at 0, and an empty list gets none.
     */
    public void sort()
    {
        mSetHaul.removeInvalidCatch();
        Collections.sort(mSetHaul.getCatches());
        List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
        if (mSetHaul.getCatches().size() > 0)
        {
            if (mSetHaul.getCatches().get(0).isMainSpecies())
            {
                sections.add(new SectionedRecyclerViewAdapter.Section(0, R.layout.listsection_catch_main));
            }
            boolean createdExtra = false;
            for (Catch catchItem : mSetHaul.getCatches())
            {
                if (!catchItem.isMainSpecies())
                {
                    // Only the first extra catch starts a section; createdExtra stops headers for
                    // the rest.
                    if (!createdExtra)
                    {
                        sections.add(new SectionedRecyclerViewAdapter.Section(mSetHaul.getCatches().indexOf(catchItem), mShowAllWeights ? R.layout.listsection_catch_extra_weight : R.layout.listsection_catch_extra));
                        createdExtra = true;
                    }
                }
            }
        }
        // Requires the sectioned adapter to exist, which setSetHaul ensures before its first sort.
        mCatchSectionsAdapter.setSections(sections);
    }

    /**
     * Opens a species picker on a fresh Catch. Saving without a species only shows an error.
     * Otherwise, if this set/haul already has a catch with that species uid, that catch opens for
     * editing instead. If not, the new catch is appended, its edit dialog opens and the list is
     * re-sorted.
     */
    private void showCatchNew()
    {
        final Catch newCatch = new Catch();
        DialogInterface.OnClickListener onDialogClick = (DialogInterface dialog, int which) ->
        {
            switch (which)
            {
                case AlertDialog.BUTTON_POSITIVE: // Save
                {
                    Log.i("Catch New", "" + newCatch.getSpeciesUid());
                    if (newCatch.getSpecies() != null)
                    {
                        Catch oldCatch = null;
                        for (Catch catchItem : mSetHaul.getCatches())
                        {
                            // Catches are matched by species uid, so this path never adds a second
                            // catch of the same species to a set/haul.
                            if (catchItem.getSpeciesUid().equals(newCatch.getSpeciesUid()))
                            {
                                oldCatch = catchItem;
                                break;
                            }
                        }
                        if (oldCatch == null)
                        {
                            mSetHaul.getCatches().add(newCatch);
                            showCatchEdit(newCatch);
                            sort();
                        }
                        else
                            showCatchEdit(oldCatch);

                        // Update other sets
                        for (SetHaul setHaul : mTrip.getSetHauls())
                        {
                            // Every set/haul of the trip is checked, this one included. By this
                            // point this one already holds the species, so only the others can
                            // receive a clone.
                            boolean found = false;
                            for (Catch catchItem : setHaul.getCatches())
                            {
                                if (catchItem.getSpeciesUid().equals(newCatch.getSpeciesUid()))
                                {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found)
                            {
                                // Each receives a clone of the new catch rather than newCatch
                                // itself.
                                setHaul.getCatches().add(newCatch.clone());
                            }
                        }
                    }
                    else
                    {
                        DialogUtils.showInfo((AppCompatActivity) getActivity(), "Error", getResources().getString(R.string.species_select_error));
                    }
                    break;
                }
            }
        };
        DialogUtils.showInfo((AppCompatActivity) getActivity(), newCatch, mTrip, true, true, "Catch Species", R.layout.dialog_species, onDialogClick);
    }

    /**
     * Edits a copy and copies it back on Save, then marks the trip dirty and saves it. Delete
     * hands off to the confirmation dialog. The sectioned adapter is refreshed after any button,
     * because the notify call follows the switch.
     */
    private void showCatchEdit(final Catch catchItem)
    {
        final Catch initialCatch = new Catch().copyFrom(catchItem);
        DialogInterface.OnClickListener onDialogClick = (DialogInterface dialog, int which) ->
        {
            switch (which)
            {
                case AlertDialog.BUTTON_POSITIVE: // Save
                {
                    catchItem.copyFrom(initialCatch);
                    mTrip.setDirty();
                    mTrip.save();
                    break;
                }
                case AlertDialog.BUTTON_NEUTRAL: // Delete
                {
                    showCatchDelete(catchItem);
                }
            }
            mCatchSectionsAdapter.notifyDataSetChanged();
        };
        // Main species use the halibut layout when isHalibut holds and the main layout otherwise;
        // other species use the rockfish layout when isRockfish holds and the extra layout
        // otherwise.
        int dlgLayout = catchItem.isMainSpecies() ? catchItem.isHalibut() ? R.layout.dialog_catch_halibut : R.layout.dialog_catch_main : catchItem.isRockfish() ? R.layout.dialog_catch_rockfish : R.layout.dialog_catch_extra;
        Log.i("CatchFragment", "Post-Sort");
        // The dialog title is the species display name, so the catch has to have a species here.
        AlertDialog dialog = DialogUtils.showInfo((AppCompatActivity) getActivity(), initialCatch, null, false, true, catchItem.getSpecies().getDisplay(), dlgLayout, onDialogClick);
        // When a dialog with a window is returned, it is widened to match its parent's width. For
        // species that are not main species, the retained-weight field shows only when the
        // show_all_weights preference is on.
        if (dialog != null && dialog.getWindow() != null)
        {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(params);
            View wrapRetainedWeight = dialog.findViewById(R.id.wrap_retained_weight);
            if (!catchItem.isMainSpecies() && wrapRetainedWeight != null)
                wrapRetainedWeight.setVisibility(mShowAllWeights ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A confirmed delete removes the catch, re-sorts and shows a snackbar whose Undo puts the same
     * object back. Nothing happens without a fragment view, since the snackbar is attached to it.
     */
    private void showCatchDelete(final Catch catchItem)
    {
        DialogInterface.OnClickListener onDialogClick = (DialogInterface dialog, int which) ->
        {
            if (getView() != null)
            {
                switch (which)
                {
                    case AlertDialog.BUTTON_POSITIVE: // Delete
                    {
                        mSetHaul.getCatches().remove(catchItem);
                        sort();
                        Snackbar snackbar = Snackbar.make(getView(), "Catch Item: " + catchItem.getSpecies().getDisplay() + " removed.", Snackbar.LENGTH_LONG).setAction("Undo", new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // The catch is appended at the end, and sort then moves it back to
                                // its ordered position and rebuilds the sections.
                                mSetHaul.getCatches().add(catchItem);
                                sort();
                            }
                        });
                        DialogUtils.showSnackbarColor(snackbar);
                    }
                }
            }
        };
        DialogUtils.showDelete((AppCompatActivity) getActivity(), catchItem, onDialogClick);
    }
}
