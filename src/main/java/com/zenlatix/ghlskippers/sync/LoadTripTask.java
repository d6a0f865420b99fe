/*
 * Loads or creates the trip for a TripActivity off the main thread, then fills that activity's
 * screen with it. In the background, a non-empty uid loads that trip. Otherwise a skipper or
 * at-sea observer gets a new trip seeded from their latest one, and any other user gets null. The
 * result becomes the application's current trip and the activity's mTrip. On the main thread, a
 * null trip finishes the activity; otherwise the title, entity form, edit listeners, section
 * fragments and recover button are set up.
 */
package com.zenlatix.ghlskippers.sync;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.zenlatix.amrbase.businessobjects.EntityForm;
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.amrbase.businessobjects.UserData;
import com.zenlatix.amrbase.utility.Utility;
import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.activities.TripActivity;
import com.zenlatix.ghlskippers.businessobjects.Trip;
import com.zenlatix.ghlskippers.fragments.BaitFragment;
import com.zenlatix.ghlskippers.fragments.GearFragment;
import com.zenlatix.ghlskippers.fragments.SetHaulFragment;
import com.zenlatix.ghlskippers.fragments.TargetSpeciesFragment;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class LoadTripTask extends AsyncTask<String, Integer, Trip> {

    /**
     * The activity is held weakly so a screen that has been left is not kept alive, and every use
     * checks get() for null.
     */
    private final WeakReference<TripActivity> mActivityRef;

    public LoadTripTask(TripActivity context) {
        mActivityRef = new WeakReference<>(context);
    }

    @Override
    protected Trip doInBackground(String... params) {
        // Held here until the end, as the screen may be left while this runs.
        Trip loaded = null;

        // Attempt to load trip.
        if (params.length > 0 && params[0] != null && params[0].length() > 0) {
            loaded = Trip.get(params[0]);
        }

        // Create new trip.
        else if (UserData.isSkipper() || UserData.isAtSeaObserver()) {

            // Get latest trip.
            List<Trip> trips;

            if (UserData.isSkipper()) {
                trips = Trip.getAllBySkipper(UserData.getProfileUid());
            } else {
                trips = Trip.getAllAtSeaObserver();
            }

            // Sorting and then reversing puts first whichever trip Trip's natural ordering ranks
            // highest.
            Collections.sort(trips);
            Collections.reverse(trips);

            // Create new trip.
            Trip trip = new Trip();

            if (UserData.isSkipper()) {
                trip.setSkipperUid(UserData.getProfileUid());
            } else if (UserData.isAtSeaObserver()) {
                trip.setObserverUid(UserData.getProfileUid());
            }

            trip.setIsObserverTrip(UserData.isAtSeaObserver());
            // A first trip is numbered 1; otherwise the number is the latest trip's number plus
            // one, so after trip 4 comes 5.
            trip.setTripNumber(1);

            // If there's a past trip, use details from it...
            if (trips.size() > 0) {
                // Reload the latest trip by its uid.
                Trip latest = Trip.get(trips.get(0).getUid());
                trip.setVesselUid(latest.getVesselUid());
                trip.setTripNumber(latest.getTripNumber() + 1);
                trip.setFin(latest.getFin());
                trip.setTabNumber1(latest.getTabNumber1());
                trip.setTabNumber2(latest.getTabNumber2());
                trip.getGears().addAll(latest.getGears());
            }

            loaded = trip;
        }

        // This is set even when the result is null, replacing any previous current trip.
        // TargetSpeciesFragment.onCreate reads this value.
        MyApplication.setCurrentTrip(loaded);

        TripActivity activity = mActivityRef.get();
        // This assignment happens on the background thread, before onPostExecute runs.
        if (activity != null) activity.mTrip = loaded;
        return loaded;
    }

    @Override
    protected void onPostExecute(Trip trip) {
        // The screen was left or recreated while loading, so there is nothing to fill.
        TripActivity activity = mActivityRef.get();
        if (activity == null) return;

        if (trip == null) {
            activity.finish();
            return;
        }

        // Set up title based on skipper's name.
        IEntity skipper = trip.getSkipper();
        if (skipper != null) {
            String skipperName = Utility.toTitleCase(trip.getSkipper().getDisplay());
            // The display name is assumed to be in the form "Last, First" and is reordered to
            // "First Last".
            skipperName = skipperName.split(", ")[1] + " " + skipperName.split(", ")[0];
            activity.getSupportActionBar().setTitle(String.format("%s for %s",
                    activity.getString(R.string.title_activity_trip),
                    skipperName));
        }

        // Create/set entity form.
        if (activity.mEntityForm == null) {
            // The form is created once per activity and reused with setEntity on later loads.
            activity.mEntityForm = new EntityForm(activity.findViewById(R.id.section_trip_edit), trip);
        } else {
            activity.mEntityForm.setEntity(trip);
        }
        EntityForm entityForm = activity.mEntityForm;
        entityForm.setEntitySavingListener(activity);

        // Indicate it's read-only.
        if (!Trip.isEditable(trip)) {
            entityForm.setReadOnly();

            // A validator can still use the work order field while the rest of the form is
            // read-only.
            if (UserData.isValidator()) {
                activity.findViewById(R.id.txt_work_order).setEnabled(true);
                activity.findViewById(R.id.txt_work_order).setClickable(true);
            }
        } else {
            // Only editable trips make the hail-in and tab-number fields open editors.
            activity.findViewById(R.id.txt_hail_in).setOnClickListener(activity::showHailInEdit);
            activity.findViewById(R.id.txt_tab_nums).setOnClickListener(activity::showTabNumberEdit);
        }

        activity.onSaving(trip);

        // Set gear, target species, baits, and sets sections.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        // Each section is filled only if its fragment exists in the layout. setData(trip) gives
        // each fragment the trip itself as its parent, so TargetSpeciesFragment shows the
        // trip-level list.
        if (fragmentManager.findFragmentById(R.id.fragment_gear) != null) {
            GearFragment gearFragment = ((GearFragment) fragmentManager.findFragmentById(R.id.fragment_gear));
            gearFragment.setData(trip);
        }

        if (fragmentManager.findFragmentById(R.id.fragment_target_species) != null) {
            TargetSpeciesFragment targetSpeciesFragment = ((TargetSpeciesFragment) fragmentManager.findFragmentById(R.id.fragment_target_species));
            targetSpeciesFragment.setData(trip);
        }

        if (fragmentManager.findFragmentById(R.id.fragment_bait) != null) {
            BaitFragment baitFragment = ((BaitFragment) fragmentManager.findFragmentById(R.id.fragment_bait));
            baitFragment.setData(trip);
        }

        if (fragmentManager.findFragmentById(R.id.fragment_set_haul) != null) {
            SetHaulFragment setHaulFragment = ((SetHaulFragment) fragmentManager.findFragmentById(R.id.fragment_set_haul));
            setHaulFragment.setData(trip);
        }

        // Finish initialization and show UI.
        activity.findViewById(R.id.loading_progress).setVisibility(View.GONE);
        activity.findViewById(R.id.content_scroll).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.section_control).setVisibility(View.VISIBLE);

        // Show/hide the recover button.
        activity.findViewById(R.id.btn_recover).setVisibility(
                trip.isLocked() || trip.getBackupFileNames().length == 0 ? View.GONE : View.VISIBLE
        );

        Log.d("TripActivity", "loadTrip: Finish Async");
    }
}
