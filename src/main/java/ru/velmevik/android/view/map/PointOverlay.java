/*
 * Keeps its own list of map items for ItemizedOverlay, which reads them back through size and
 * createItem.
 */
package ru.velmevik.android.view.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Map overlay that marks its points with one marker drawable.
 */
public class PointOverlay extends ItemizedOverlay<OverlayItem> {

    private final List<OverlayItem> items = new ArrayList<OverlayItem>();

    public PointOverlay(Drawable marker) {
        super(marker);
    }

    public void add(OverlayItem item) {
        items.add(item);
        // populate must follow each addition so that the overlay rebuilds its items from size and
        // createItem; without it, a new point is not drawn.
        populate();
    }

    @Override
    protected OverlayItem createItem(int i) {
        return items.get(i);
    }

    @Override
    public int size() {
        return items.size();
    }
}
