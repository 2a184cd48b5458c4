/*
 * Sends action "revokep" for one defect through the base, with no comment or photos.
 */
package ru.velmevik.android.api.methods.useraction;

public class SetDefectStateRevokePRequest extends AbstractUpdateDefectStateRequest {

	public SetDefectStateRevokePRequest(String defectId) {
		super("revokep", defectId);
	}
}
