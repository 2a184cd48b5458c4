/*
 * Defect categories; RJDefect converts them to and from strings through RJType.
 */
package ru.velmevik.android.api;

public enum RJDefectType {
	BADROAD, HOLEONROAD, HATCH,
	 CROSSING,
	NOMARKING, RAILS, POLICEMAN,
	FENCE, HOLEINYARD, LIGHT, UNKNOWN
}
