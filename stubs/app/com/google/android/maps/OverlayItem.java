package com.google.android.maps;

/**
 * Plain stand-in for the Maps add-on (not served): one marked point.
 */
public class OverlayItem {

    /**
     * Keeps none of its arguments, unlike the add-on's item.
     */
    public OverlayItem(GeoPoint point, String title, String snippet) {
    }
}
