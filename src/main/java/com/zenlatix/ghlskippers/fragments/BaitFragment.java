/*
 * Shows a trip's baits in a horizontal list and lets the user add, edit and delete them through
 * dialogs. The trip comes from the application's current trip when the view is created, or from a
 * later setData call. setData builds the adapter over the trip's own bait list, so edits change
 * that list directly, then mark the trip dirty and save it. Item clicks reach the listener built
 * in onCreate, which therefore has to exist before setData creates the adapter.
 */
package com.zenlatix.ghlskippers.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlatix.amrbase.adapters.DividerItemDecoration;
import com.zenlatix.amrbase.adapters.IEntityAdapter;
import com.zenlatix.amrbase.adapters.ItemTouchHelperCallback;
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.amrbase.utility.Cache;
import com.zenlatix.amrbase.utility.DialogUtils;
import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.businessobjects.Bait;
import com.zenlatix.ghlskippers.businessobjects.Trip;

import java.util.Collections;

public class BaitFragment extends Fragment
{
    /**
     * Trip whose bait list is shown and edited; it stays null until setData runs with a trip, and
     * setData(null) clears it again.
     */
    private Trip mTrip;
    private RecyclerView mRecyclerView;
    private IEntityAdapter<Bait> mBaitAdapter;
    private IEntityAdapter.ViewHolder.IIEntityViewHolderListener mListener;
    private View mView;

    // Required empty public constructor
    public BaitFragment() { }

    /**
     * @return a new instance of this fragment with an empty argument bundle
     */
    public static BaitFragment newInstance()
    {
        BaitFragment fragment = new BaitFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A click opens the edit dialog only when the trip is editable; a long click returns
        // false, so it is not consumed.
        mListener = new IEntityAdapter.ViewHolder.IIEntityViewHolderListener()
        {
            @Override
            public void onClick(IEntity item)
            {
                if (Trip.isEditable(mTrip))
                    showEdit((Bait) item, false);
            }

            @Override
            public boolean onLongClick(IEntity item)
            {
                return false;
            }

            @Override
            public void onBound(IEntityAdapter.ViewHolder viewHolder, int position) { }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_horizontal_list, container, false);
        ((TextView) mView.findViewById(R.id.title_section)).setText(R.string.bait);

        // Set the adapter
        View list = mView.findViewById(R.id.list);
        mView.findViewById(R.id.fab_add).setOnClickListener(this::onAdd);

        if (list instanceof RecyclerView)
        {
            mRecyclerView = (RecyclerView) list;
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mView.getContext(), RecyclerView.HORIZONTAL, false));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(mView.getContext(), RecyclerView.HORIZONTAL));
            new ItemTouchHelper(new ItemTouchHelperCallback(null, mRecyclerView, 1, true, false)).attachToRecyclerView(mRecyclerView);
        }

        // Without a current trip the add button stays hidden until setData is called.
        if (MyApplication.getCurrentTrip() != null)
            setData(MyApplication.getCurrentTrip());
        else
            mView.findViewById(R.id.fab_add).setVisibility(View.GONE);

        return mView;
    }

    /**
     * Rebinds the fragment to a trip and needs mView, so it can only run after onCreateView. The
     * add button shows only when Trip.isEditable allows it, and a null trip leaves the list
     * without an adapter. The adapter wraps mTrip.getBaits() itself, so later adds and removes on
     * that list appear once the adapter is notified.
     */
    public void setData(Trip trip)
    {
        mTrip = trip;
        mRecyclerView = mView.findViewById(R.id.list);
        mView.findViewById(R.id.fab_add).setVisibility(Trip.isEditable(mTrip) ? View.VISIBLE : View.GONE);
        mBaitAdapter = mTrip == null ? null : new IEntityAdapter<>(mTrip.getBaits(), mTrip, R.layout.listitem_ientity_horizontal, mListener);
        mRecyclerView.setAdapter(mBaitAdapter);
        sort();
    }

    /**
     * Sorts the baits in place by their natural order and redraws every row; each step is skipped
     * when its trip or adapter is missing, so before setData this does nothing.
     */
    public void sort()
    {
        if (mTrip != null)
            Collections.sort(mTrip.getBaits());
        if (mBaitAdapter != null)
            mBaitAdapter.notifyDataSetChanged();
    }

    public void onAdd(View view)
    {
        // Caps a trip at 10 baits. Assumes a trip is set; with no trip the add button is hidden.
        if (mTrip.getBaits().size() < 10)
            showEdit(new Bait(), true);
        else
            DialogUtils.showInfo((AppCompatActivity) getActivity(), "", "Maximum of 10 baits.");
    }

    /**
     * The dialog is given a copy, initialBait, and Save copies its values back onto the real bait.
     * A new bait is added only if a species was chosen, but the trip is marked dirty and saved
     * after Save in either case. Neutral opens the delete confirmation instead.
     */
    private void showEdit(final Bait bait, final boolean newItem)
    {
        final Bait initialBait = new Bait().copyFrom(bait);
        DialogInterface.OnClickListener onDialogClick = (dialogInterface, which) ->
        {
            switch (which)
            {
                case AlertDialog.BUTTON_POSITIVE: // Save
                {
                    bait.copyFrom(initialBait);
                    if (newItem && bait.getSpecies() != null)
                    {
                        mTrip.getBaits().add(bait);
                        // The new bait was appended, so its adapter position is the last index of
                        // the list.
                        mBaitAdapter.notifyItemInserted(mTrip.getBaits().size() - 1);
                    }
                    else if (!newItem)
                        mBaitAdapter.notifyItemChanged(mTrip.getBaits().indexOf(bait));
                    mTrip.setDirty();
                    mTrip.save();
                } break;
                case AlertDialog.BUTTON_NEUTRAL: // Delete
                {
                    showDelete(bait);
                    break;
                }
            }
        };
        DialogUtils.showInfo((AppCompatActivity) getActivity(), initialBait, null, newItem, true, Cache.getString(R.string.bait), R.layout.dialog_bait, onDialogClick);
    }

    private void showDelete(final Bait bait)
    {
        DialogInterface.OnClickListener onDialogClick = (DialogInterface dialog, int which) ->
        {
            switch (which)
            {
                case AlertDialog.BUTTON_POSITIVE: // Delete
                    // Confirmed delete removes the bait, saves the trip and then re-sorts, which
                    // also refreshes the whole list.
                    mTrip.getBaits().remove(bait);
                    mTrip.setDirty();
                    mTrip.save();
                    sort();
                    break;
            }
        };
        DialogUtils.showDelete((AppCompatActivity) getActivity(), bait, onDialogClick);
    }
}
