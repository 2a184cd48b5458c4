package com.google.android.maps;

import android.app.Activity;

/**
 * Plain stand-in for the Maps add-on (a renderer, not served): an Activity that hosts a MapView.
 */
public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
