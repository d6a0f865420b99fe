// Stand-in for Google Maps' VisibleRegion (Google Play services don't run here): only the bounds
// that android-maps-utils' cluster renderer reads.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
