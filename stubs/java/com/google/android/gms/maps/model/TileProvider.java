// Stand-in for Google Maps' TileProvider (Google Play services don't run here): the interface
// android-maps-utils' HeatmapTileProvider implements. The stand-in map draws nothing, so it never
// asks for a tile.
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile getTile(int x, int y, int zoom);
}
