/*
 * Reads the outcome of a delete call from the first callresult element of the XML reply: the
 * integer result attribute, and the value of the first child as the result text.
 */
package ru.velmevik.android.api.methods.useraction;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.velmevik.android.api.RJResponse;

public class DeleteDefectResponse extends RJResponse {

	
	private final static String CALLRESULT_NAME = "callresult";

	private final static String RESULT_NAME = "result";
	
	private int result;
	private String resultText;
	
	public int getResult() {
		return result;
	}
	
	public String getResultText() {
		return resultText;
	}
	
	@Override
	protected void processRequestSpecificData(final Document xml) {
		
		// With no callresult element, result stays 0 and resultText stays null.
		final NodeList nl = xml.getElementsByTagName(CALLRESULT_NAME);
		if (nl != null && nl.getLength() >= 1) {
			
			Node node = nl.item(0);
			NamedNodeMap attr = node.getAttributes();
			if (attr != null && attr.getNamedItem(RESULT_NAME) != null) {
				// A non-numeric result attribute makes Integer.parseInt throw
				// NumberFormatException.
				result = Integer.parseInt(node.getAttributes().getNamedItem(RESULT_NAME).getNodeValue());
			}

			Node nt = node.getFirstChild();
			resultText = nt != null ? nt.getNodeValue() : "";
		}
		
	}
	
}
