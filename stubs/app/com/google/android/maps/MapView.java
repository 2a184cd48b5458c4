package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the Maps add-on's map view (a renderer, not served): it draws no map, and keeps
 * its overlays, centre and zoom.
 */
public class MapView extends View {

    private final List<Overlay> overlays = new ArrayList<Overlay>();

    private final MapController controller = new MapController();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBuiltInZoomControls(boolean on) {
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    /**
     * Stays null until animateTo runs, while the add-on's view has a centre from the start.
     */
    public GeoPoint getMapCenter() {
        return controller.center;
    }
}
