package com.google.android.maps;

/**
 * Plain stand-in for the Maps add-on (not served): keeps the centre and zoom that MapView reports.
 */
public class MapController {

    GeoPoint center;

    int zoom = 1;

    public void animateTo(GeoPoint point) {
        center = point;
    }

    /**
     * Keeps any level, where the add-on clamps it to its zoom range.
     */
    public int setZoom(int zoomLevel) {
        zoom = zoomLevel;
        return zoom;
    }
}
