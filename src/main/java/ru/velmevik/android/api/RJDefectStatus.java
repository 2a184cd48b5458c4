/*
 * Defect states; RJDefect converts them to and from strings through RJState.
 */
package ru.velmevik.android.api;

public enum RJDefectStatus {
	FRESH, INPROGRESS, 
	FIXED, ACHTUNG, PROSECUTOR, GIBDDRE, UNKNOWN
}
