package com.google.android.maps;

/**
 * Plain stand-in for the Maps add-on (not served): something drawn over a MapView.
 */
public abstract class Overlay {
}
