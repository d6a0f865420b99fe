/*
 * Shows a trip's gear entries in a horizontal list and lets the user add, edit and delete them
 * through dialogs. The trip comes from the current trip when the view is created, or from setData.
 * The adapter wraps the trip's own gear list, and clicks reach the listener built in onCreate.
 * Each new gear gets the next gear letter from getNext. The edit dialog's fourth argument also
 * depends on whether any set/haul of the trip uses that gear.
 */
package com.zenlatix.ghlskippers.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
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
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.amrbase.utility.Cache;
import com.zenlatix.amrbase.utility.DialogUtils;
import com.zenlatix.amrbase.utility.Utility;
import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.businessobjects.Gear;
import com.zenlatix.ghlskippers.businessobjects.SetHaul;
import com.zenlatix.ghlskippers.businessobjects.Trip;

import java.util.Collections;

public class GearFragment extends Fragment
{
    View mView;
    Trip mTrip;
    IEntityAdapter.ViewHolder.IIEntityViewHolderListener mListener;
    IEntityAdapter<Gear> mGearAdapter;
    RecyclerView mRecyclerView;

    // Required empty public constructor
    public GearFragment() { }

    /**
     * @return a new instance of this fragment with an empty argument bundle
     */
    public static GearFragment newInstance()
    {
        GearFragment fragment = new GearFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mListener = new IEntityAdapter.ViewHolder.IIEntityViewHolderListener()
        {
            @Override
            public void onClick(IEntity item)
            {
                // The edit dialog opens only for an editable trip.
                if (Trip.isEditable(mTrip))
                    showEdit((Gear) item, false);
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
        ((TextView) mView.findViewById(R.id.title_section)).setText(R.string.gear);

        // Set the adapter
        View list = mView.findViewById(R.id.list);
        mView.findViewById(R.id.fab_add).setOnClickListener((view) -> onAdd());

        if (list instanceof RecyclerView)
        {
            mRecyclerView = (RecyclerView) list;
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mView.getContext(), RecyclerView.HORIZONTAL, false));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(mView.getContext(), RecyclerView.HORIZONTAL));
        }

        // setData needs mView, so it runs only after the layout is inflated. Without a current
        // trip the add button stays hidden until setData is called.
        if (MyApplication.getCurrentTrip() != null)
            setData(MyApplication.getCurrentTrip());
        else
            mView.findViewById(R.id.fab_add).setVisibility(View.GONE);

        return mView;
    }

    /**
     * Binds to a trip and needs mView, so it runs only after onCreateView. The add button shows
     * only when the trip is editable, and a null trip leaves the list without an adapter.
     */
    public void setData(Trip trip)
    {
        mTrip = trip;
        mRecyclerView = mView.findViewById(R.id.list);
        mView.findViewById(R.id.fab_add).setVisibility(Trip.isEditable(mTrip) ? View.VISIBLE : View.GONE);
        mGearAdapter = mTrip == null ? null : new IEntityAdapter<>(mTrip.getGears(), mTrip, R.layout.listitem_gear, mListener);
        mRecyclerView.setAdapter(mGearAdapter);
        sort();
    }

    /**
     * Sorts the gears in place and redraws every row; each step is skipped when its trip or
     * adapter is missing.
     */
    public void sort()
    {
        if (mTrip != null)
            Collections.sort(mTrip.getGears());
        if (mGearAdapter != null)
            mGearAdapter.notifyDataSetChanged();
    }

    /**
     * A null result from getNext means no gear letter is left, so an info message is shown instead
     * of the edit dialog.
     */
    public void onAdd()
    {
        Gear next = getNext(mTrip);
        if (next != null)
            showEdit(next, true);
        else
            DialogUtils.showInfo((AppCompatActivity) getActivity(), "", "Too many gear types.");
    }

    /**
     * Takes the index one past the highest gear ID in use, not the first gap. Example: with gears
     * at indices 0 and 2, nextIndex goes 0, then 1, then 3, so index 3 is returned although index
     * 1 is free. When getChar runs past its range, the IndexOutOfBoundsException is logged and
     * null is returned.
     */
    public static Gear getNext(Trip trip)
    {
        try
        {
            // Index of the first gear letter after all letters already in use
            int nextIndex = 0;
            for (Gear gear : trip.getGears())
            {
                if (gear.getGearID() >= Utility.getChar(nextIndex))
                    nextIndex = Utility.getCharIndex(gear.getGearID()) + 1;
            }
            return new Gear(Utility.getChar(nextIndex));
        }
        catch (IndexOutOfBoundsException ex)
        {
            Log.e("GearFragment", "GetNext", ex);
            return null;
        }
    }

    /**
     * Edits a copy and copies it back on Save. A new gear is appended and announced at the last
     * position, while an existing one is refreshed in place. After Save the trip is marked dirty
     * and saved. A new gear is added without any content check.
     */
    public void showEdit(final Gear gear, final boolean newItem)
    {
        final Gear initialGear = new Gear().copyFrom(gear);
        DialogInterface.OnClickListener onDialogClick = (DialogInterface dialogInterface, int which) ->
        {
            switch (which)
            {
                case AlertDialog.BUTTON_POSITIVE: // Save
                    gear.copyFrom(initialGear);
                    if (newItem)
                    {
                        mTrip.getGears().add(gear);
                        mGearAdapter.notifyItemInserted(mTrip.getGears().size() - 1);
                    }
                    else if (!newItem)
                        mGearAdapter.notifyItemChanged(mTrip.getGears().indexOf(gear));
                    mTrip.setDirty();
                    mTrip.save();
                    break;
                case AlertDialog.BUTTON_NEUTRAL: // Delete
                {
                    showDelete(gear);
                    break;
                }
            }
        };
        // foundGear is true when some set/haul of the trip uses this gear ID. Together with
        // newItem it sets the dialog's fourth argument, the slot the bait dialog fills with
        // newItem alone.
        boolean foundGear = false;
        for (SetHaul set : mTrip.getSetHauls())
        {
            if (set.getGearID() == gear.getGearID())
            {
                foundGear = true;
                break;
            }
        }

        // The title is the gear string followed by ": " and the gear ID.
        DialogUtils.showInfo((AppCompatActivity) getActivity(), initialGear, null, newItem || foundGear, true, Cache.getString(R.string.gear) + ": " + gear.getGearID(), R.layout.dialog_gear, onDialogClick);
    }

    /**
     * A confirmed delete removes the gear from the trip's list and re-sorts, which also redraws
     * the list.
     */
    public void showDelete(final Gear gear)
    {
        DialogInterface.OnClickListener onDialogClick = (DialogInterface dialog, int which) ->
        {
            switch (which)
            {
                case AlertDialog.BUTTON_POSITIVE: // Delete
                    mTrip.getGears().remove(gear);
                    sort();
                    break;
            }
        };
        DialogUtils.showDelete((AppCompatActivity) getActivity(), gear, onDialogClick);
    }
}
