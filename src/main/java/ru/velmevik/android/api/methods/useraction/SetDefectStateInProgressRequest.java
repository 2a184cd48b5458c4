/*
 * Marks a defect in progress through the base with action "setinprogress", adding no comment or
 * photos.
 */
package ru.velmevik.android.api.methods.useraction;

public class SetDefectStateInProgressRequest extends AbstractUpdateDefectStateRequest {
	public SetDefectStateInProgressRequest(String defectId) {
		super("setinprogress", defectId);
	}

}
