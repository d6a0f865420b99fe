// Stand-in for Google Play services' fused location provider (play-services-location), which does
// not run here: only the members the app calls. Updates come from the GPS provider of Android's own
// LocationManager (its last known fix first, if it has one), each handed to the callback as a
// LocationResult.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    // Each call of LocationServices.getFusedLocationProviderClient makes a new client, so the
    // listener of a callback is kept for all of them, to be found again on removal.
    private static final Map<LocationCallback, android.location.LocationListener> sListeners = new HashMap<>();

    private final LocationManager mLocationManager;

    FusedLocationProviderClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        if (looper == null)
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();

        android.location.LocationListener listener = location -> callback.onLocationResult(new LocationResult(location));
        sListeners.put(callback, listener);
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getIntervalMillis(), 0, listener, looper);

        final Location last = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null)
            new Handler(looper).post(() -> {
                if (sListeners.get(callback) == listener)
                    callback.onLocationResult(new LocationResult(new Location(last)));
            });
    }

    public void removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener listener = sListeners.remove(callback);
        if (listener != null)
            mLocationManager.removeUpdates(listener);
    }
}
