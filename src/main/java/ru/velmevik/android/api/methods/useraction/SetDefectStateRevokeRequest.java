/*
 * Sends action "revoke" for one defect through the shared base, with no extra data.
 */
package ru.velmevik.android.api.methods.useraction;

public class SetDefectStateRevokeRequest extends AbstractUpdateDefectStateRequest {

	public SetDefectStateRevokeRequest(String defectId) {
		super("revoke", defectId);
	}
}
