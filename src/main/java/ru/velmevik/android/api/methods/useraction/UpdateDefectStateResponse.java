/*
 * Parses the reply to a defect state change, taking the code and message from the first callresult
 * element only.
 */
package ru.velmevik.android.api.methods.useraction;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.velmevik.android.api.RJResponse;

public class UpdateDefectStateResponse extends RJResponse {
	
	private static final String CALLRESULT_NAME = "callresult";
	private static final String RESULT_NAME = "result";
	
	private int result;
	private String resultText;

	public int getResult () { 
		return result;
	}
	
	public String getResultText () { 
		return resultText;
	}	

	@Override
	protected void processRequestSpecificData(Document data) {
		
		NodeList nodes = data.getElementsByTagName(CALLRESULT_NAME);
		if (nodes == null || nodes.getLength() < 1) {
			// With no callresult element both fields keep their defaults: result 0 and resultText
			// null.
			return;
		}
		
		Node callResult = nodes.item(0);
		NamedNodeMap attributes = callResult.getAttributes();
		if (attributes != null && attributes.getNamedItem(RESULT_NAME) != null) {
			this.result = Integer.parseInt(attributes.getNamedItem(RESULT_NAME).getNodeValue());		
		}
		
		Node text = callResult.getFirstChild();
		// Takes the first child node's value, so a first child that is an element rather than text
		// yields null, as DOM defines for elements.
		this.resultText = (text == null) ? "" : text.getNodeValue();
	}

}
