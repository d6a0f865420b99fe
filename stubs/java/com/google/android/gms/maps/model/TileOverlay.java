// Stand-in for Google Maps' TileOverlay (Google Play services don't run here): an overlay on the
// stand-in GoogleMap with the tile provider it was added with. remove() takes it off its map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class TileOverlay {
    private final GoogleMap map;
    private final TileProvider tileProvider;

    public TileOverlay(GoogleMap map, TileOverlayOptions options) {
        this.map = map;
        tileProvider = options.getTileProvider();
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public void remove() {
        map.removeTileOverlay(this);
    }
}
