// Stand-in for Google Maps' AdvancedMarkerOptions (Google Play services don't run here): empty.
// android-maps-utils' marker collection has an addMarker for these that hands them to
// GoogleMap.addMarker(MarkerOptions), so the class must exist, as a MarkerOptions, for that
// collection class to load; MapsActivity never makes one.
package com.google.android.gms.maps.model;

public class AdvancedMarkerOptions extends MarkerOptions {
}
