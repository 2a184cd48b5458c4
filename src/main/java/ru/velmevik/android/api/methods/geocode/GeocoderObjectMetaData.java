/*
 * Extracts the per-object geocoder metadata: kind, text and precision as plain strings, plus the
 * AddressDetails element parsed by GeocoderAddressDetails. Children are matched by tag name,
 * ignoring case. An element with no child node yields an empty string, and a missing element
 * leaves its field null.
 */
package ru.velmevik.android.api.methods.geocode;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GeocoderObjectMetaData {

	private static final String KIND_NAME = "kind";
	
	private static final String TEXT_NAME = "text";
	
	private static final String PRECISION_NAME = "precision";
	
	private static final String ADDRESS_DETAILS_NAME = "AddressDetails";
	
	private String kind;
	
	private String text;
	
	private String precision;
	
	private GeocoderAddressDetails addressDetails;
	
	
	public String getKind() {
		
		return kind;
		
	}
	
	
	public String getText() {
		
		return text;
		
	}
	
	
	public String getPrecision() {
		
		return precision;
		
	}
	
	
	public GeocoderAddressDetails getAddressDetails() {
		
		return addressDetails;
		
	}
	
	
	public GeocoderObjectMetaData(Node node) {
		
		NodeList nl = node.getChildNodes();
		
		if (nl != null) {
			
			for (int i = 0; i < nl.getLength(); i++) {
				
				Node n = nl.item(i);
				
				// The loop does not break, so if a tag repeats, the last occurrence wins.
				if (n.getNodeName().equalsIgnoreCase(KIND_NAME)) {
					
					kind = n.getFirstChild() == null ? "" : n.getFirstChild().getNodeValue();
					
				} else if (n.getNodeName().equalsIgnoreCase(TEXT_NAME)) {
					
					text = n.getFirstChild() == null ? "" : n.getFirstChild().getNodeValue();
					
				} else if (n.getNodeName().equalsIgnoreCase(PRECISION_NAME)) {
				
					precision = n.getFirstChild() == null ? "" : n.getFirstChild().getNodeValue();
					
				} else if (n.getNodeName().equalsIgnoreCase(ADDRESS_DETAILS_NAME)) {
					
					// The whole AddressDetails element is passed, because GeocoderAddressDetails
					// itself searches its children for Country.
					addressDetails = new GeocoderAddressDetails(n);
					
				}
				
			}
			
		}
		
	}
	
}
