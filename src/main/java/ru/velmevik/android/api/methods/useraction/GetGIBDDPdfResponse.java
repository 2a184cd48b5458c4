/*
 * Reads nothing from the XML reply, since its processRequestSpecificData override has an empty
 * body.
 */
package ru.velmevik.android.api.methods.useraction;

import org.w3c.dom.Document;

import ru.velmevik.android.api.RJResponse;

public class GetGIBDDPdfResponse extends RJResponse {

	@Override
	protected void processRequestSpecificData(Document xml) {

	}

}
