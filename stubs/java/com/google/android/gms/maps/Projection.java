// Stand-in for Google Maps' Projection (Google Play services don't run here): only the visible
// region, which android-maps-utils' cluster renderer reads. Nothing is drawn, so the whole world
// counts as visible.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(new LatLng(-90, -180), new LatLng(90, 180)));
    }
}
