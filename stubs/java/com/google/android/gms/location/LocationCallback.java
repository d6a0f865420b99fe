// Stand-in for Google Play services' LocationCallback (play-services-location), which does not run
// here: only the member the app overrides.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
