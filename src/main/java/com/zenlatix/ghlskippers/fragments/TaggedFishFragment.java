/*
 * Shows the tagged fish of one set/haul as a horizontal list and lets the user add, edit and
 * delete them through dialogs. onCreate loads the current trip and the set/haul named by the uid
 * argument. onCreateView builds the list and the add button, and setSetHaul then binds an adapter
 * over the set/haul's own tagged fish list. Each edit works on a local copy that is written back
 * only when the positive button is pressed; the list is then sorted and the trip is marked dirty
 * and saved. A new fish is kept only if it has a species and a non-empty tag number.
 */
package com.zenlatix.ghlskippers.fragments;

import android.content.DialogInterface;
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
import com.zenlatix.ghlskippers.businessobjects.SetHaul;
import com.zenlatix.ghlskippers.businessobjects.TaggedFish;
import com.zenlatix.ghlskippers.businessobjects.Trip;

import java.util.Collections;

public class TaggedFishFragment extends Fragment {
    public static final String ARG_SET_HAUL_UID = "set-haul-uid";
    Trip mTrip;
    String mSetHaulUid = "";

    View mView;
    SetHaul mSetHaul;
    RecyclerView mRecyclerView;
    IEntityAdapter<TaggedFish> mTaggedFishAdapter;
    IEntityAdapter.ViewHolder.IIEntityViewHolderListener mListener;

    public void setSetHaul(SetHaul setHaul) {
        this.mSetHaul = setHaul;
        // The adapter wraps the set/haul's own list, so later changes to that list appear after a
        // notify. It is null when there is no set/haul or no trip.
        mTaggedFishAdapter = (mSetHaul != null && mTrip != null) ? new IEntityAdapter<>(mSetHaul.getTaggedFishes(), mTrip, R.layout.listitem_taggedfish, mListener) : null;
        // mRecyclerView comes from onCreateView, so this must only be called after the view
        // exists.
        mRecyclerView.setAdapter(mTaggedFishAdapter);
        sort();
    }

    /**
     * Returns a new instance of this fragment for the given set/haul.
     */
    public static TaggedFishFragment newInstance(String setHaulUid) {
        TaggedFishFragment fragment = new TaggedFishFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SET_HAUL_UID, setHaulUid);
        fragment.setArguments(args);
        return fragment;
    }

    public TaggedFishFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTrip = MyApplication.getCurrentTrip();
        if (getArguments() != null) {
            mSetHaulUid = getArguments().getString(ARG_SET_HAUL_UID);
            // Assumes MyApplication has a current trip when the fragment is created.
            mSetHaul = mTrip.getSetHaul(mSetHaulUid);
        }

        mListener = new IEntityAdapter.ViewHolder.IIEntityViewHolderListener() {
            @Override
            public void onBound(IEntityAdapter.ViewHolder viewHolder, int position) {

            }

            @Override
            public void onClick(IEntity iItem) {
                // Taps open the editor only while the trip is editable.
                if(Trip.isEditable(mTrip)) {
                    showEdit((TaggedFish) iItem, false);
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
        title.setText(R.string.tagged_fish);

        // Set the adapter
        View view = mView.findViewById(R.id.list);
        // The add button is hidden for trips that are not editable.
        mView.findViewById(R.id.fab_add).setVisibility(Trip.isEditable(mTrip) ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.fab_add).setOnClickListener(this::onAdd);

        // No adapter is set here; the list stays empty until setSetHaul is called.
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
            // Sorts in place by TaggedFish's natural order, then redraws every row.
            Collections.sort(mSetHaul.getTaggedFishes());
        }
        if(mTaggedFishAdapter != null) {
            mTaggedFishAdapter.notifyDataSetChanged();
        }
    }

    public void add(TaggedFish entity)
    {
        mSetHaul.getTaggedFishes().add(entity);
        // Announces the insert at the last index; the sort that follows then redraws the whole
        // list.
        mTaggedFishAdapter.notifyItemInserted(mSetHaul.getTaggedFishes().size() - 1);
        sort();
    }

    public void onAdd(final View v) {
        // Caps the list at 25 fish. At 24 the editor opens; at 25, only a notice is shown.
        if(mSetHaul.getTaggedFishes().size() >= 25) {
            DialogUtils.showInfo((AppCompatActivity)getActivity(), "", "Maximum 25 tagged fish.");

        } else {
            showEdit(new TaggedFish(), true);
        }
    }

    public void showEdit(final TaggedFish taggedFish, boolean add) {
        // The dialog edits this local copy, which the listener captures, so pressing the negative
        // button leaves the original untouched.
        TaggedFish edit = new TaggedFish().copyFrom(taggedFish);

        DialogInterface.OnClickListener listener = (final DialogInterface dialog, final int which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    taggedFish.copyFrom(edit);
                    if(add) {
                        // Only keep a new fish that has a species and a tag number
                        if (taggedFish.getSpecies() != null && taggedFish.getTagNumber().length() > 0) {
                            add(taggedFish);
                        }
                    } else {
                        // indexOf relies on TaggedFish's equals to find the row to refresh.
                        mTaggedFishAdapter.notifyItemChanged(mSetHaul.getTaggedFishes().indexOf(taggedFish));
                    }
                    sort();
                    mTrip.setDirty();
                    mTrip.save();

                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;

                case DialogInterface.BUTTON_NEUTRAL:
                    // The neutral button hands over to the delete confirmation.
                    showDelete(taggedFish);
                    break;
            }
        };

        DialogUtils.showInfo((AppCompatActivity)getActivity(), edit, null, add, true,
                Cache.getString(R.string.tagged_fish), R.layout.dialog_taggedfish, listener);
    }

    public void showDelete(final TaggedFish taggedFish) {
        DialogInterface.OnClickListener listener = (final DialogInterface dialog, final int which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Removes the fish from the set/haul's list, and sort then redraws the list.
                    mSetHaul.getTaggedFishes().remove(taggedFish);
                    sort();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        };
        DialogUtils.showDelete((AppCompatActivity)getActivity(), taggedFish, listener);
    }}
