// Stand-in for Google Maps' BitmapDescriptorFactory (Google Play services don't run here): only
// fromBitmap, which MapsActivity and android-maps-utils' cluster renderer call.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
