// Stand-in for Google Maps' OnMapReadyCallback (Google Play services don't run here): the one
// member MapsActivity implements.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
