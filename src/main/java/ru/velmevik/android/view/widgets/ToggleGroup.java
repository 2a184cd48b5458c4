/*
 * Makes the ToggleButton children act as a single-choice group, where each toggle id shows one
 * registered view and the others are hidden. Views must be registered with
 * associateViewWithToggleId before initToggleButtons runs. That method attaches listeners, hides
 * each mapped view and checks the first toggle. currentShowView tracks the visible view, and
 * onCheckedChanged swaps it and unchecks the other toggles.
 */
package ru.velmevik.android.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.util.HashMap;
import java.util.Map;

public class ToggleGroup extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    private View currentShowView;
    /**
     * Keyed by toggle view id; registering the same id again replaces the earlier view.
     */
    private Map<Integer, View> toggleToViewMap = new HashMap<>();

    public ToggleGroup(Context context) {
        super(context);
    }

    public ToggleGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void initToggleButtons() {
        boolean first = false;
        View firstView = null;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof ToggleButton) {
                ((ToggleButton) v).setOnCheckedChangeListener(this);
                // A toggle with no registered view yields null, which the show and hide helpers
                // ignore.
                currentShowView = toggleToViewMap.get(v.getId());
                hideCurrentView();
                if (!first) {
                    first = true;
                    ((ToggleButton) v).setChecked(true);
                    showCurrentView();
                    firstView = currentShowView;
                }
            }
        }
        // the view of the checked toggle is the one shown
        if (first) {
            // Later loop iterations overwrite currentShowView with their own views, so the first
            // toggle's view is restored here.
            currentShowView = firstView;
        }
    }

    private void showCurrentView() {
        if (currentShowView != null) {
            currentShowView.setVisibility(VISIBLE);
        }
    }

    private void hideCurrentView() {
        if (currentShowView != null) {
            currentShowView.setVisibility(GONE);
        }
    }

    public void associateViewWithToggleId(int id, View view) {
        toggleToViewMap.put(id, view);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Unchecking is ignored, so clicking the checked toggle unchecks it but leaves its view
        // shown.
        if (isChecked) {
            hideCurrentView();
            currentShowView = toggleToViewMap.get(compoundButton.getId());
            showCurrentView();

            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                // Unchecking these re-enters onCheckedChanged with isChecked false, which does
                // nothing, so there is no recursion.
                if (v instanceof ToggleButton && v.getId() != compoundButton.getId()) {
                    ((ToggleButton) v).setChecked(false);
                }
            }

        }
    }
}
