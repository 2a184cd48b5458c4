/*
 * Marks a defect fixed through the shared state-update base with action "setfixed", passing along
 * a comment and photos to add.
 */
package ru.velmevik.android.api.methods.useraction;

import java.util.List;

public class SetDefectStateFixedRequest extends AbstractUpdateDefectStateRequest {

	public SetDefectStateFixedRequest(String defectId, String comment, List<FileDescription> photosToAdd) {
		super("setfixed", defectId, comment, photosToAdd);
	}

}
