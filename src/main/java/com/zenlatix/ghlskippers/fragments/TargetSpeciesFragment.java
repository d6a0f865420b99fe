/*
 * Shows the target species of either the current trip or one of its set hauls as a horizontal
 * list, and lets the user edit that list up to three entries. The parent is chosen in onCreate
 * from a set haul uid argument, or later by setData. setData also builds the adapter, hides the
 * add button when the trip is not editable, and calls sort. Each change goes through
 * getTargetSpecies, so the parent entity's own list is changed in place and priorities are
 * renumbered from list order. Add and edit dialogs work on a copy, and confirming saves the whole
 * trip.
 */
package com.zenlatix.ghlskippers.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlatix.amrbase.adapters.DividerItemDecoration;
import com.zenlatix.amrbase.adapters.IEntityAdapter;
import com.zenlatix.amrbase.businessobjects.Entity;
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.amrbase.utility.Cache;
import com.zenlatix.amrbase.utility.DialogUtils;
import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.businessobjects.Catch;
import com.zenlatix.ghlskippers.businessobjects.SetHaul;
import com.zenlatix.ghlskippers.businessobjects.TargetSpecies;
import com.zenlatix.ghlskippers.businessobjects.Trip;

import java.util.List;

public class TargetSpeciesFragment extends Fragment {

    /**
     * When this key is present, onCreate attaches the fragment to that set haul of the current
     * trip instead of to the trip itself.
     */
    public static final String ARG_SET_HAUL_UID = "set-haul-uid";

    Trip mTrip;
    SetHaul mSetHaul;
    String mSetHaulUid;

    public enum ParentType {
        Trip,
        SetHaul
    }

    /**
     * Stays null until onCreate finds the argument or setData runs; while it is null,
     * getParentEntity and getTargetSpecies both return null.
     */
    ParentType mParentType;

    RecyclerView mRecyclerView;
    IEntityAdapter<TargetSpecies> mTargetSpeciesAdapter;
    /**
     * This one listener is shared by every adapter that setData builds.
     */
    IEntityAdapter.ViewHolder.IIEntityViewHolderListener mListener;
    View mView;

    public TargetSpeciesFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment TargetSpeciesFragment.
     */
    public static TargetSpeciesFragment newInstance() {
        // The bundle is empty, so onCreate sets no parent type and the fragment shows nothing
        // until setData is called.
        TargetSpeciesFragment fragment = new TargetSpeciesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getSetHaul is called on this value, so when the argument is given, a current trip must
        // already be set on the application.
        mTrip = MyApplication.getCurrentTrip();

        // Parent type is SetHaul when a set haul uid is passed.
        if (getArguments() != null && getArguments().containsKey(ARG_SET_HAUL_UID)) {
            mSetHaulUid = getArguments().getString(ARG_SET_HAUL_UID);
            mSetHaul = mTrip.getSetHaul(mSetHaulUid);
            mParentType = ParentType.SetHaul;
        }

        mListener = new IEntityAdapter.ViewHolder.IIEntityViewHolderListener() {

            // Not used.
            @Override
            public boolean onLongClick(IEntity item) {
                return false;
            }

            @Override
            public void onClick(IEntity iEntity) {
                // On a trip that is not editable, clicks do nothing and the list is read-only.
                if (Trip.isEditable(mTrip))
                    showEdit((TargetSpecies) iEntity, false);
            }

            @Override
            public void onBound(IEntityAdapter.ViewHolder holder, int position) {
                // Every bind renumbers priorities from the list's current order, so the shown
                // priorities always follow the item positions.
                TargetSpecies.setPrioritiesByOrder(getTargetSpecies());
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_horizontal_list, container, false);
        ((TextView)mView.findViewById(R.id.title_section)).setText(R.string.target_species);
        View listView = mView.findViewById(R.id.list);
        View addButton = mView.findViewById(R.id.fab_add);
        addButton.setOnClickListener(this::onAdd);

        // The recycler is configured only when the list view really is a RecyclerView.
        if (listView instanceof RecyclerView) {
            mRecyclerView = (RecyclerView) listView;
            LinearLayoutManager layoutManager = new LinearLayoutManager(mView.getContext(),
                    LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(layoutManager);

            mRecyclerView.addItemDecoration(new DividerItemDecoration(mView.getContext(),
                    LinearLayoutManager.HORIZONTAL));
        }

        // A set haul found from the arguments in onCreate is shown at once.
        if (mSetHaul != null)
            setData(mTrip, mSetHaul);

        return mView;
    }

    /**
     * Returns null when no parent type is set or the chosen parent is null; setData then gives the
     * recycler no adapter.
     */
    private Entity getParentEntity() {
        if (mParentType == ParentType.SetHaul) {
            return mSetHaul;
        } else if (mParentType == ParentType.Trip) {
            return mTrip;
        }
        return null;
    }

    /**
     * Any exception from the parent's getter, including a SetHaul type with a null set haul, is
     * logged and turned into null. add, showEdit and showDelete treat null as nothing to edit and
     * return early.
     */
    private List<TargetSpecies> getTargetSpecies() {
        try {
            if (mParentType == ParentType.SetHaul) {
                return mSetHaul.getTargetSpecies();
            } else if (mParentType == ParentType.Trip) {
                return mTrip.getTargetSpecies();
            }
        } catch (Exception ex){
            Log.e("TargetSpeciesFrgament", "getTargetSpecies", ex);
        }
        return null;
    }

    public void setData(Trip trip) {
        setData(trip, null);
    }

    public void setData(Trip trip, SetHaul setHaul) {

        mTrip = trip;
        mSetHaul = setHaul;
        // A null set haul means the list belongs to the trip.
        mParentType = setHaul != null ? ParentType.SetHaul : ParentType.Trip;
        // This uses mView, so setData must run after onCreateView.
        mRecyclerView = mView.findViewById(R.id.list);
        boolean isEditable = Trip.isEditable(mTrip);

        // Set AddButton visibility.
        mView.findViewById(R.id.fab_add).setVisibility(
                isEditable ? View.VISIBLE : View.GONE );

        // Create and set adapter.
        if (getParentEntity() != null) {
            mTargetSpeciesAdapter = new IEntityAdapter<>(getTargetSpecies(),
                    getParentEntity(), R.layout.listitem_targetspecies, mListener);
        } else {
            mTargetSpeciesAdapter = null;
        }

        mRecyclerView.setAdapter(mTargetSpeciesAdapter);

        sort();
    }

    /**
     * Assigns priorities to the target species by their order in the list,
     * refreshes the list and updates the section visibility.
     */
    public void sort() {
        TargetSpecies.setPrioritiesByOrder(getTargetSpecies());

        if (mTargetSpeciesAdapter != null)
            mTargetSpeciesAdapter.notifyDataSetChanged();

        updateVisibility();
    }

    /**
     * It is only visible in SetHaul if it has target species items or the hide option in
     * settings is not enabled.
     */
    public boolean isSectionVisible(Context context) {
        // The trip-level section is always visible.
        if (mParentType == ParentType.Trip)
            return true;
        boolean hideSetTargetSpecies = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_set_target_species", false);
        // A set haul section is hidden only when the setting is on and the list is empty. With the
        // setting on, 0 items gives false and 1 item gives true; with it off, the result is always
        // true.
        return mParentType == ParentType.SetHaul && (mSetHaul.getTargetSpecies().size() > 0 || !hideSetTargetSpecies);
    }

    public void updateVisibility() {
        // This hides the fragment's whole view, not just the list.
        mView.setVisibility(isSectionVisible(getContext()) ? View.VISIBLE : View.GONE);
    }

    public void add(TargetSpecies ts) {
        if (getTargetSpecies() == null) {
            return;
        }

        getTargetSpecies().add(ts);
        // The new item sits at the last index, so with two existing items, position 2 is reported
        // as inserted.
        mTargetSpeciesAdapter.notifyItemInserted(getTargetSpecies().size() - 1);

        // Add to Sets as well if parent is Trip.
        if (mParentType == ParentType.Trip) {
            // Each set haul gets a catch for the new species unless it already has a catch with
            // the same species uid. For example, a set haul with catches for species A and B gets
            // a new catch for C but not a second catch for A.
            for (SetHaul setHaul : mTrip.getSetHauls()) {
                boolean existsInSet = false;
                for (Catch _catch : setHaul.getCatches()) {
                    if (_catch.getSpeciesUid().equals(ts.getSpeciesUid())) {
                        existsInSet = true;
                        break;
                    }
                }

                if (!existsInSet) {
                    setHaul.getCatches().add(new Catch(ts.getSpeciesUid()));
                }
            }
        }
    }

    public void onAdd(View view) {
        // At three or more items an info dialog replaces the editor. A null list falls through to
        // showEdit, which returns at once.
        if (getTargetSpecies() != null && getTargetSpecies().size() >= 3) {
            DialogUtils.showInfo((AppCompatActivity) getActivity(), "", "Only 3 target species required.");
        } else {
            showEdit(new TargetSpecies(), true);
        }
    }

    private void showEdit(final TargetSpecies targetSpecies, final boolean newItem) {
        if (getTargetSpecies() == null) {
            return;
        }

        if (newItem) {
            // A new item is ranked last: with two existing items it gets priority 3.
            targetSpecies.setPriority(getTargetSpecies().size() + 1);
        }

        // Edit a copy of the item; it is copied back on confirmation.
        final TargetSpecies backupTargetSpecies = new TargetSpecies().copyFrom(targetSpecies);

        // Prepare listener.
        DialogInterface.OnClickListener listener = (DialogInterface dialog, int which) -> {

            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    targetSpecies.copyFrom(backupTargetSpecies);

                    // A new item is added to the list only when a species was chosen. The rest of
                    // the confirm path still runs either way.
                    if (newItem && targetSpecies.getSpecies() != null) {
                        add(targetSpecies);
                    }

                    TargetSpecies.reprioratizeByItem(targetSpecies, getTargetSpecies(), mTargetSpeciesAdapter);

                    mTargetSpeciesAdapter.notifyDataSetChanged();
                    // The trip is marked dirty and saved as a whole, even when the list belongs to
                    // a set haul.
                    mTrip.setDirty();
                    mTrip.save();
                    break;
                case AlertDialog.BUTTON_NEUTRAL:
                    // The neutral button leads to a delete confirmation for the original item, not
                    // the copy.
                    showDelete(targetSpecies);
                    break;
            }

        };

        // Show edit form.
        AlertDialog dlg = DialogUtils.showInfo(
                (AppCompatActivity) getActivity(),
                backupTargetSpecies,
                null,
                newItem,
                true,
                Cache.getString(R.string.target_species),
                R.layout.dialog_targetspecies,
                listener);

        if (dlg != null) {
            // This runs whenever the dialog closes, whichever button closed it, so reprioritizing
            // also happens after a cancel.
            dlg.setOnDismissListener((dialogInterface) ->
                    TargetSpecies.reprioratizeByItem(targetSpecies, getTargetSpecies(), mTargetSpeciesAdapter));
        }
    }

    private void showDelete(final TargetSpecies targetSpecies) {
        if (getTargetSpecies() == null) {
            return;
        }

        DialogInterface.OnClickListener listener = (DialogInterface dialog, int which) -> {

            switch (which) {
                case AlertDialog.BUTTON_NEGATIVE:
                    // Declining leaves the list unchanged.
                    return;
                case AlertDialog.BUTTON_POSITIVE:
                    // The item is removed from the parent's own list, and sort then renumbers the
                    // rest by order. Unlike confirming an edit, this path does not call save.
                    getTargetSpecies().remove(targetSpecies);
                    sort();
                    break;
            }

        };

        DialogUtils.showDelete((AppCompatActivity) getActivity(), targetSpecies, listener);
    }
}
