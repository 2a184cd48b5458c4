/*
 * Marks a defect replied through the shared base with action "setreplied", together with a comment
 * and photos to add.
 */
package ru.velmevik.android.api.methods.useraction;

import java.util.List;

public class SetDefectStateRepliedRequest extends AbstractUpdateDefectStateRequest {

	public SetDefectStateRepliedRequest(String defectId, String comment, List<FileDescription> photosToAdd) {
		super("setreplied", defectId, comment, photosToAdd);
	}

}
