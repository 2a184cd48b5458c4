package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * Plain stand-in for the Maps add-on (not served): an overlay of items drawn with one marker. It
 * draws nothing, so populate() has nothing to do.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    public ItemizedOverlay(Drawable defaultMarker) {
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /**
     * Never calls createItem, unlike the add-on's populate.
     */
    protected final void populate() {
    }
}
