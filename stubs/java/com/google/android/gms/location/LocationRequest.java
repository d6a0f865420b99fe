// Stand-in for Google Play services' LocationRequest (play-services-location), which does not run
// here: only the members the app calls. The priority is taken but not kept: every request is
// served by the GPS provider of Android's LocationManager, at the request's interval.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private final long mIntervalMillis;

    private LocationRequest(long intervalMillis) {
        mIntervalMillis = intervalMillis;
    }

    long getIntervalMillis() {
        return mIntervalMillis;
    }

    public static final class Builder {
        private final long mIntervalMillis;

        public Builder(int priority, long intervalMillis) {
            mIntervalMillis = intervalMillis;
        }

        public LocationRequest build() {
            return new LocationRequest(mIntervalMillis);
        }
    }
}
