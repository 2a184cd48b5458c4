/*
 * Reads the outcome of a defect update from the XML reply: the first callresult element gives an
 * integer result code, and its first child's value gives the text.
 */
package ru.velmevik.android.api.methods.useraction;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.velmevik.android.api.RJResponse;

public class UpdateDefectResponse extends RJResponse {
	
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
			return;
		}
		
		Node callResult = nodes.item(0);
		NamedNodeMap attributes = callResult.getAttributes();
		if (attributes != null && attributes.getNamedItem(RESULT_NAME) != null) {
			// A non-numeric attribute makes Integer.parseInt throw NumberFormatException; a
			// missing one leaves result at 0.
			this.result = Integer.parseInt(attributes.getNamedItem(RESULT_NAME).getNodeValue());		
		}
		
		Node text = callResult.getFirstChild();
		// For <callresult result="1">done</callresult> this gives result 1 and text "done"; with
		// no child the text is "".
		this.resultText = (text == null) ? "" : text.getNodeValue();
	}

}
