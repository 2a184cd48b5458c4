package com.google.android.maps;

/**
 * Plain stand-in for the Maps add-on (not served): one marked point.
 */
public class OverlayItem {

    private final GeoPoint point;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
    }

    public GeoPoint getPoint() {
        return point;
    }
}
