/*
 * Reads the outcome of an add-defect call from the first callresult element of the XML reply. It
 * takes the result attribute as an integer code, the inserteddefectid attribute as the new defect
 * id, and the value of the first child as the result text.
 */
package ru.velmevik.android.api.methods.useraction;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.velmevik.android.api.RJResponse;

public class AddDefectResponse extends RJResponse {
	
	private final static String CALLRESULT_NAME = "callresult";

	private final static String RESULT_NAME = "result";
	private final static String DEFECTID_NAME = "inserteddefectid";
	
	/**
	 * Stays null when the inserteddefectid attribute is missing.
	 */
	private String defectid;
	private int result;
	private String resultText;
	
	public String getDefectID() {
		return defectid;
	}
	
	public int getResult() {
		return result;
	}
	
	public String getResultText() {
		return resultText;
	}
	
	@Override
	protected void processRequestSpecificData(final Document xml) {
		
		// Only the first callresult element is used. With none, result stays 0 and both strings
		// stay null.
		NodeList nl = xml.getElementsByTagName(CALLRESULT_NAME);
		if (nl != null && nl.getLength() >= 1) {
			
			Node node = nl.item(0);
			NamedNodeMap attr = node.getAttributes();
			if (attr != null && attr.getNamedItem(RESULT_NAME) != null) {
				// Integer.parseInt throws NumberFormatException if the attribute is not a decimal
				// integer, for example "ok".
				result = Integer.parseInt(node.getAttributes().getNamedItem(RESULT_NAME).getNodeValue());
			}
			if (attr != null && attr.getNamedItem(DEFECTID_NAME) != null) {
				defectid = attr.getNamedItem(DEFECTID_NAME).getNodeValue();
			}

			// If the first child is an element rather than text, DOM gives a null node value, so
			// resultText can still end up null.
			Node nt = node.getFirstChild();
			resultText = nt != null ? nt.getNodeValue() : "";
		}
		
	}

	
}
