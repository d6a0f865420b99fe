/*
 * Shows the ghost gear records of one set/haul as a horizontal list and lets the user add, edit
 * and delete them through dialogs. onCreate loads the current trip and looks up the set/haul named
 * by the uid argument. onCreateView builds the list and the add button, and setSetHaul then
 * attaches an adapter over the set/haul's own ghost gear list. Edits are made on a copy held in
 * mGhostGear and written back to the real entry only when the dialog's positive button is pressed,
 * after which the list is re-sorted and the trip is marked dirty and saved. onLocationClicked
 * works on that same copy, so it only has an effect while an edit dialog is open.
 */
package com.zenlatix.ghlskippers.fragments;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlatix.amrbase.adapters.DividerItemDecoration;
import com.zenlatix.amrbase.adapters.IEntityAdapter;
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.amrbase.utility.Cache;
import com.zenlatix.amrbase.utility.DialogUtils;
import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.businessobjects.GhostGear;
import com.zenlatix.ghlskippers.businessobjects.SetHaul;
import com.zenlatix.ghlskippers.businessobjects.Trip;

import java.util.Collections;

public class GhostGearFragment extends Fragment {
    public static final String ARG_SET_HAUL_UID = "set-haul-uid";
    Trip mTrip;
    String mSetHaulUid = "";

    View mView;
    SetHaul mSetHaul;
    RecyclerView mRecyclerView;
    IEntityAdapter<GhostGear> mAdapter;
    IEntityAdapter.ViewHolder.IIEntityViewHolderListener mListener;

    public void setSetHaul(SetHaul setHaul) {
        this.mSetHaul = setHaul;
        // The adapter wraps the set/haul's own list rather than a copy, so later add, remove and
        // sort calls on that list appear after a notify. With no set/haul or no trip, the list
        // gets no adapter at all.
        mAdapter = (mSetHaul != null && mTrip != null) ? new IEntityAdapter<>(mSetHaul.getGhostGears(), mTrip, R.layout.listitem_ghostgear, mListener) : null;
        // mRecyclerView is assigned in onCreateView, so this must only be called after the view
        // exists.
        mRecyclerView.setAdapter(mAdapter);
        sort();
    }

    /**
     * Returns a new instance of this fragment for the given set/haul.
     */
    public static GhostGearFragment newInstance(String setHaulUid) {
        GhostGearFragment fragment = new GhostGearFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SET_HAUL_UID, setHaulUid);
        fragment.setArguments(args);
        return fragment;
    }

    public GhostGearFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTrip = MyApplication.getCurrentTrip();
        if (getArguments() != null) {
            mSetHaulUid = getArguments().getString(ARG_SET_HAUL_UID);
            // Assumes MyApplication has a current trip by the time the fragment is created.
            mSetHaul = mTrip.getSetHaul(mSetHaulUid);
        }

        mListener = new IEntityAdapter.ViewHolder.IIEntityViewHolderListener() {
            @Override
            public void onBound(IEntityAdapter.ViewHolder viewHolder, int position) {

            }

            @Override
            public void onClick(IEntity iItem) {
                // Taps open the editor only while the trip is editable; otherwise the list is
                // view-only.
                if(Trip.isEditable(mTrip)) {
                    showEdit((GhostGear) iItem, false);
                }
            }

            @Override
            public boolean onLongClick(IEntity iItem) {
                return false;
            }

        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_horizontal_list, container, false);

        TextView title = mView.findViewById(R.id.title_section);
        title.setText(R.string.ghost_gear);

        // Set the adapter
        View view = mView.findViewById(R.id.list);
        // The add button is hidden for trips that are not editable, matching the guard in the row
        // click listener.
        mView.findViewById(R.id.fab_add).setVisibility(Trip.isEditable(mTrip) ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.fab_add).setOnClickListener(this::onAdd);

        // No adapter is set here; the list stays empty until setSetHaul supplies one.
        if (view instanceof RecyclerView) {
            mRecyclerView = (RecyclerView)view;
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mView.getContext(), RecyclerView.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(layoutManager);

            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(mView.getContext(), RecyclerView.HORIZONTAL);
            mRecyclerView.addItemDecoration(itemDecoration);
        }

        return mView;
    }

    public void sort()
    {
        if(mSetHaul != null) {
            // Sorts in place by GhostGear's natural order, then redraws every row because
            // positions may have moved.
            Collections.sort(mSetHaul.getGhostGears());
        }
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void add(GhostGear entity)
    {
        mSetHaul.getGhostGears().add(entity);
        // Announces the insert at the end of the list, for example index 3 after a fourth entry;
        // the sort that follows then redraws the whole list.
        mAdapter.notifyItemInserted(mSetHaul.getGhostGears().size() - 1);
        sort();
    }

    public void onAdd(final View v) {
        // Caps the list at 25 entries. With 24 entries the editor still opens; with 25, only a
        // notice is shown.
        if(mSetHaul.getGhostGears().size() >= 25) {
            DialogUtils.showInfo((AppCompatActivity)getActivity(), "", "Maximum 25 gear.");

        } else {
            // A new entry starts at the set/haul's set start position.
            showEdit(new GhostGear(mSetHaul.getSetStartLat(), mSetHaul.getSetStartLong()), true);
        }
    }

    GhostGear mGhostGear;

    public void showEdit(final GhostGear ghostGear, boolean add) {
        // The dialog edits this copy, so pressing the negative button leaves the real entry
        // untouched.
        mGhostGear = new GhostGear().copyFrom(ghostGear);

        DialogInterface.OnClickListener listener = (final DialogInterface dialog, final int which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Writes the edited copy back into the original object before it is inserted
                    // or its row is refreshed.
                    ghostGear.copyFrom(mGhostGear);
                    if(add) {
                        add(ghostGear);
                    } else {
                        // indexOf relies on GhostGear's equals to find the row to refresh.
                        mAdapter.notifyItemChanged(mSetHaul.getGhostGears().indexOf(ghostGear));
                    }
                    sort();
                    mTrip.setDirty();
                    mTrip.save();

                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;

                case DialogInterface.BUTTON_NEUTRAL:
                    // The neutral button hands over to the delete confirmation.
                    showDelete(ghostGear);
                    break;
            }
            // Cleared after any button, so onLocationClicked has no copy to work on once the
            // dialog has closed.
            mGhostGear = null;
        };

        DialogUtils.showInfo((AppCompatActivity)getActivity(), mGhostGear, null, add, true,
                Cache.getString(R.string.ghost_gear), R.layout.dialog_ghost_gear, listener);
    }

    public void showDelete(final GhostGear ghostGear) {
        DialogInterface.OnClickListener listener = (final DialogInterface dialog, final int which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Removes the entry from the set/haul's list, and sort then redraws the list.
                    mSetHaul.getGhostGears().remove(ghostGear);
                    sort();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        };
        DialogUtils.showDelete((AppCompatActivity)getActivity(), ghostGear, listener);
    }

    public void onLocationClicked(View view) {
        String title = "Set Start Location";

        // Reads and writes mGhostGear, so this must run while showEdit's dialog is open; whether
        // view is null is passed on as a flag.
        DialogUtils.showGetLocation((AppCompatActivity)getActivity(), mGhostGear.getLocationLat(), mGhostGear.getLocationLong(), title, view == null,
                o -> {
                    Location location = (Location) o;
                    mGhostGear.setLocationLat(Math.abs(location.getLatitude()));
                    mGhostGear.setLocationLong(location.getLongitude());
                }
        );
    }
}
