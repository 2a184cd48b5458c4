/*
 * Parses the first gibddhead element of the XML reply into its subjectid attribute and two
 * GIBDDHead entries. The entries are built from the element's nominative and dative children.
 * Anything missing stays null.
 */
package ru.velmevik.android.api.methods.useraction;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.velmevik.android.api.RJResponse;

public class GetGIBDDHeadResponse extends RJResponse {
	
	private final static String GIBDDHEAD_NAME = "gibddhead";

	private final static String SUBJECTID_NAME = "subjectid";
	private final static String NOMINATIVE_NAME = "nominative";
	private final static String DATIVE_NAME = "dative";

	private String subjectId;
	private GIBDDHead nominative;
	private GIBDDHead dative;
	    
	public String getSubjectId() {
		return subjectId;
	}
	
	public GIBDDHead getNominative() {
		return nominative;
	}
	
	public GIBDDHead getDative() {
		return dative;
	}
	
	@Override
	protected void processRequestSpecificData(final Document xml) {
		
		NodeList nl = xml.getElementsByTagName(GIBDDHEAD_NAME);
		if (nl != null && nl.getLength() >= 1) {
			
			Node node = nl.item(0);
			NamedNodeMap attr = node.getAttributes();
			if (attr != null && attr.getNamedItem(SUBJECTID_NAME) != null) {
				subjectId = attr.getNamedItem(SUBJECTID_NAME).getNodeValue();
			}
			
			// Child names are compared case-insensitively, so "NOMINATIVE" also matches. Text
			// nodes are named #text and never match. If a name repeats, the last matching child
			// wins.
			NodeList snl = node.getChildNodes();
			if (snl != null) {
				
				for (int i = 0; i < snl.getLength(); i++) {
					Node nt = snl.item(i);
				    if (nt.getNodeName().equalsIgnoreCase(NOMINATIVE_NAME)) {
				    	nominative = new GIBDDHead(nt);
				    }
				    else if (nt.getNodeName().equalsIgnoreCase(DATIVE_NAME)) {
				    	dative = new GIBDDHead(nt);
				    }				    	
				}
				
			}
			
		}
		
	}
}
