// Stand-in for Google Play services' fused location provider (play-services-location), which does
// not run here: only the member the app calls. The client it hands out passes on the fixes of
// Android's own LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
