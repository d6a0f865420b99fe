// Stand-in for Google Play services' LocationListener (play-services-location), which does not run
// here: the one method the app implements.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
