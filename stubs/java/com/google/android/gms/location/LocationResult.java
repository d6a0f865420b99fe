// Stand-in for Google Play services' LocationResult (play-services-location), which does not run
// here: one fix of Android's LocationManager, and the member the app calls.
package com.google.android.gms.location;

import android.location.Location;

public final class LocationResult {
    private final Location mLocation;

    LocationResult(Location location) {
        mLocation = location;
    }

    public Location getLastLocation() {
        return mLocation;
    }
}
