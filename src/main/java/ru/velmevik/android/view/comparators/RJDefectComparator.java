/*
 * Sorts defects newest first: it compares creation dates in reverse order, so the latest defect
 * comes first in a sorted list.
 */
package ru.velmevik.android.view.comparators;

import java.util.Comparator;

import ru.velmevik.android.api.RJDefect;

public class RJDefectComparator implements Comparator<RJDefect> {

    @Override
    public int compare(RJDefect defect1, RJDefect defect2) {
        return defect2.getDateCreated().compareTo(defect1.getDateCreated());
    }
}
