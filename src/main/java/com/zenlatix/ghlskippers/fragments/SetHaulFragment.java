/*
 * Lists all sets/hauls of a trip vertically and creates new ones. onCreateView builds the list
 * and, if a current trip exists, calls setData, which binds an adapter over the trip's own
 * set/haul list and sorts it. The host activity must implement OnSetHaulListInteractionListener:
 * onAttach stores it, row taps are forwarded to it, and onAddSetHaul reports each new set/haul to
 * it after adding and sorting. setData and onAddSetHaul both depend on mView and mTrip, so they
 * only work after onCreateView and once a trip has been set.
 */
package com.zenlatix.ghlskippers.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlatix.amrbase.adapters.DividerItemDecoration;
import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.adapters.SetHaulAdapter;
import com.zenlatix.ghlskippers.businessobjects.Catch;
import com.zenlatix.ghlskippers.businessobjects.SetHaul;
import com.zenlatix.ghlskippers.businessobjects.TargetSpecies;
import com.zenlatix.ghlskippers.businessobjects.Trip;

import java.util.Collections;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link SetHaulFragment.OnSetHaulListInteractionListener}
 * interface.
 */
public class SetHaulFragment extends Fragment {

    final String TAG = getClass().getSimpleName();

    private OnSetHaulListInteractionListener mListener;
    private RecyclerView mRecyclerView;
    private View mView;
    private Trip mTrip;
    private SetHaulAdapter mSetHaulAdapter;

    public static SetHaulFragment newInstance() {
        SetHaulFragment fragment = new SetHaulFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SetHaulFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_set_haul_list, container, false);

        // Set the adapter
        View view = mView.findViewById(R.id.list);
        // Turns off nested scrolling so the list does not scroll on its own inside a scrolling
        // parent.
        view.setNestedScrollingEnabled(false);

        mView.findViewById(R.id.fab_add).setOnClickListener(this::onAddSetHaul);

        if (view instanceof RecyclerView) {
            mRecyclerView = (RecyclerView) view;
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mView.getContext(), RecyclerView.VERTICAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(mView.getContext(), RecyclerView.VERTICAL);
            mRecyclerView.addItemDecoration(itemDecoration);
            // On first creation mSetHaulAdapter is still null; setData below supplies the real
            // adapter.
            mRecyclerView.setAdapter(mSetHaulAdapter);
        }

        // Without a current trip, the list stays empty and the add button hidden until setData is
        // called.
        if(MyApplication.getCurrentTrip() != null) {
            setData(MyApplication.getCurrentTrip());
        } else {
            mView.findViewById(R.id.fab_add).setVisibility(View.GONE);
        }

        return mView;
    }

    public void setData(Trip trip) {
        mTrip = trip;
        // Requires onCreateView to have run, because it looks up views through mView.
        mRecyclerView = mView.findViewById(R.id.list);
        mView.findViewById(R.id.fab_add).setVisibility(Trip.isEditable(mTrip) ? View.VISIBLE : View.GONE);

        // The adapter shares the trip's list, so sorting or adding to that list only needs a
        // notify. Row taps go to mListener, which is null after onDetach.
        mSetHaulAdapter = new SetHaulAdapter(mTrip.getSetHauls(),
                (i, setHaul) -> {
                    mListener.onSetHaulListInteraction(setHaul);
                });
        mRecyclerView.setAdapter(mSetHaulAdapter);
        sort();
    }

    public void sort()
    {
        if(mTrip != null) {
            // Sorts in place by SetHaul's natural order, then redraws every row.
            Collections.sort(mTrip.getSetHauls());
        }
        if(mSetHaulAdapter != null) {
            mSetHaulAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host does not implement the callback interface.
        if (context instanceof OnSetHaulListInteractionListener) {
            mListener = (OnSetHaulListInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void onAddSetHaul(final View v) {
        SetHaul setHaul = new SetHaul();

        int setHaulNumber = 0;
        // A new set/haul is prefilled from the last one in the list when any exist; otherwise it
        // is prefilled from the trip's target species and gear.
        if(mTrip.getSetHauls().size() > 0) {
            // Start from the catches and gear of the last set/haul
            SetHaul copySetHaul = mTrip.getSetHauls().get(mTrip.getSetHauls().size() - 1);
            for(Catch entity : copySetHaul.getCatches()) {
                // Each Catch is built fresh from the species uid, so the two sets/hauls share no
                // Catch objects.
                setHaul.getCatches().add(new Catch(entity.getSpeciesUid()));
            }
            setHaul.setGearID(copySetHaul.getGearID());
        } else {
            for(TargetSpecies ts : mTrip.getTargetSpecies()) {
                setHaul.getCatches().add(new Catch(ts.getSpeciesUid()));
            }
            // Gear is filled in only when the trip has exactly one; with none or several it is
            // left unset.
            if (mTrip.getGears().size() == 1) {
                setHaul.setGearID(mTrip.getGears().get(0).getGearID());
            }
        }

        // The new number is the highest existing set number plus one, not the list size. With
        // numbers 1, 2 and 5 the new set/haul gets 6; with none it gets 1.
        for(SetHaul sh : mTrip.getSetHauls()) {
            if(sh.getSetNumber() > setHaulNumber) {
                setHaulNumber = sh.getSetNumber();
            }
        }

        setHaul.setSetNumber(setHaulNumber + 1);

        mTrip.getSetHauls().add(setHaul);
        sort();

        // The listener is null once the fragment is detached, and the callback is skipped then.
        if (mListener != null) {
            mListener.onSetHaulAdd(setHaul);
        }
    }

    public interface OnSetHaulListInteractionListener {
        /**
         * Called when the user clicks an existing set or haul.
         */
        void onSetHaulListInteraction(SetHaul setHaul);

        /**
         * Called after a new set or haul has been added.
         */
        void onSetHaulAdd(SetHaul setHaul);
    }
}
