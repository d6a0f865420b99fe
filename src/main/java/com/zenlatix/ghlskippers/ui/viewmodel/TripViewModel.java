/*
 * Holds the Trip being edited in a MutableLiveData that starts with an empty Trip, so observers
 * get a non-null value from the start, and lets callers swap in another Trip with setTrip. The
 * nested Factory carries the application and trip id into the constructor, which the default
 * factory cannot supply.
 */
package com.zenlatix.ghlskippers.ui.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.zenlatix.ghlskippers.businessobjects.Trip;

/**
 * A wrapper around a Trip Object that allows
 * non-lifecycled observers to watch for the object to change.
 */
public class TripViewModel extends AndroidViewModel {

    /**
     * Kept from construction; nothing in this class reads it.
     */
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private final String mTripId;
    public MutableLiveData<Trip> trip = new MutableLiveData<>();

    public TripViewModel(Application application, final String tripId) {
        super(application);
        mTripId = tripId;
        // Gives observers an empty Trip before any real trip is set.
        trip.setValue(new Trip());
    }

    public LiveData<Trip> getObservableTrip() {
        return trip;
    }

    /**
     * setValue is the main-thread LiveData setter, so call this from the UI thread.
     */
    public void setTrip(Trip trip){
        this.trip.setValue(trip);
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        @NonNull
        private final Application mApplication;
        private final String mTripId;

        @SuppressWarnings("unused")
        public Factory(@NonNull Application application, String tripId) {
            mApplication = application;
            mTripId = tripId;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new TripViewModel(mApplication, mTripId);
        }
    }

}
