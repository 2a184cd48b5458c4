/*
 * Parses the response-level metadata of a geocoder reply: the request string, the counts found and
 * results, and an optional point. The constructor walks the direct children by tag name, ignoring
 * case. It copies request as text, parses the two counts as integers and hands the pos element
 * under Point to GeocoderPoint.
 */
package ru.velmevik.android.api.methods.geocode;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GeocoderResponseMetaData {
	
	private static final String REQUEST_NAME = "request";
	
	private static final String RESULTS_NAME = "results";
	
	private static final String FOUND_NAME = "found";
	
	private static final String POINT_NAME = "Point";
	
	private static final String POS_NAME = "pos";
	
	
	/**
	 * Null when no request element is present; empty when the element has no text.
	 */
	private String request;
	
	/**
	 * found and results stay 0 when their elements are absent or empty.
	 */
	private int found;
	
	private int results;
	
	private GeocoderPoint point;
	
	
	public String getRequest() {
		
		return request;
		
	}
	
	
	public int getFound() {
		
		return found;
		
	}
	
	
	public int getResults() {
		
		return results;
		
	}
	
	
	public GeocoderPoint getPoint() {
		
		return point;
		
	}
	
	
	public GeocoderResponseMetaData(Node node) {
		
		NodeList nl = node.getChildNodes();
		
		if (nl != null) {
			
			for (int i = 0; i < nl.getLength(); i++) {
				
				Node n = nl.item(i);
				
				if (n.getNodeName().equalsIgnoreCase(REQUEST_NAME)) {
				
					request = n.getFirstChild() == null ? "" : n.getFirstChild().getNodeValue();
					
				} else if (n.getNodeName().equalsIgnoreCase(FOUND_NAME)) {
					
					// The text must be a plain decimal integer: "12" gives 12, while surrounding
					// whitespace or a non-numeric value makes Integer.parseInt throw
					// NumberFormatException, which escapes the constructor.
					found = n.getFirstChild() == null ? 0 : Integer.parseInt(n.getFirstChild().getNodeValue());
					
				} else if (n.getNodeName().equalsIgnoreCase(RESULTS_NAME)) {
					
					results = n.getFirstChild() == null ? 0 : Integer.parseInt(n.getFirstChild().getNodeValue());
					
				} else if (n.getNodeName().equalsIgnoreCase(POINT_NAME)) {
					
					NodeList snl = n.getChildNodes();
					
					if (snl != null) {
						
						for (int j = 0; j < snl.getLength(); j++) {
							
							Node sn = snl.item(j);
							
							if (sn.getNodeName().equalsIgnoreCase(POS_NAME)) {
							
								// Only the first pos under a Point is used; a later Point element
								// would replace this point.
								point = new GeocoderPoint(sn);
								
								break;
								
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
	}
	
}
