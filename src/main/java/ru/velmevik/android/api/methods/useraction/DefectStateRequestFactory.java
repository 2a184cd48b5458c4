/*
 * Maps a pair of defect states to the request that performs that transition, and returns null for
 * any pair not listed. The supported moves are FRESH to INPROGRESS; INPROGRESS to FRESH, FIXED or
 * GIBDDRE; GIBDDRE to INPROGRESS or FIXED; FIXED to INPROGRESS; ACHTUNG to FIXED or PROSECUTOR;
 * and PROSECUTOR to FIXED or ACHTUNG.
 */
package ru.velmevik.android.api.methods.useraction;

import ru.velmevik.android.api.RJDefectStatus;

public class DefectStateRequestFactory {

	// Returns null when the transition from oldState to newState is not supported.
	public static AbstractUpdateDefectStateRequest getUpdateDefectStateRequest(String id, RJDefectStatus oldState, RJDefectStatus newState) {
		
		// Starts as null and is replaced only by a matching branch, so FRESH to FIXED, for
		// example, falls through and returns null.
		AbstractUpdateDefectStateRequest request = null;
		
		if (oldState == RJDefectStatus.FRESH && newState == RJDefectStatus.INPROGRESS) {
			request = new SetDefectStateInProgressRequest(id);	
		}
		else if (oldState == RJDefectStatus.INPROGRESS) {
			if (newState == RJDefectStatus.FRESH) {
				request = new SetDefectStateRevokeRequest(id);
			}
			else if (newState == RJDefectStatus.FIXED) {
				request = fixed(id);
			}
			else if (newState == RJDefectStatus.GIBDDRE) { 
				// Sent with an empty comment and no photos.
				request = new SetDefectStateRepliedRequest(id, "", null);
			}
		}
		else if (oldState == RJDefectStatus.GIBDDRE) {
			if (newState == RJDefectStatus.INPROGRESS) {
				request = new SetDefectStateInProgressRequest(id);
			}
			if (newState == RJDefectStatus.FIXED) {
				request = fixed(id);
			}
		}
		else if (oldState == RJDefectStatus.FIXED) {
			if (newState == RJDefectStatus.INPROGRESS) {
				request = new SetDefectStateInProgressRequest(id);
			}
		}
		else if (oldState == RJDefectStatus.ACHTUNG) {
			if (newState == RJDefectStatus.FIXED) {
				request = fixed(id);
			}
			else if (newState == RJDefectStatus.PROSECUTOR) {
				request = new SetDefectStateToProsecutorRequest(id);
			}			
		}	
		else if (oldState == RJDefectStatus.PROSECUTOR) {
			if (newState == RJDefectStatus.FIXED) {
				request = fixed(id);
			}
			else if (newState == RJDefectStatus.ACHTUNG) {
				request = new SetDefectStateRevokePRequest(id);
			}			
		}	
		
		return request;
		
	}
	
	/**
	 * Shared by every transition to FIXED; the request carries an empty comment and no photos.
	 */
	private static AbstractUpdateDefectStateRequest fixed(String id) {
		return new SetDefectStateFixedRequest(id, "", null);
	}
	
}
