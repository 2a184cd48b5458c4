/*
 * Builds an address summary from a DOM element by scanning its direct children for a Country
 * element and reading that element's own children. CountryNameCode and CountryName are copied as
 * text, and a Locality child is handed to GeocoderLocality to parse. A field stays null when its
 * element is absent.
 */
package ru.velmevik.android.api.methods.geocode;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GeocoderAddressDetails {

	private static final String COUNTRY_NAME = "Country";
	
	private static final String COUNTRY_NAME_CODE_NAME = "CountryNameCode";
	
	private static final String COUNTRY_NAME_NAME = "CountryName";
	
	private static final String LOCALITY_NAME = "Locality";
	
	private String countryNameCode;
	
	private String countryName;
	
	private GeocoderLocality locality;
	
	
	public String getCountryNameCode() {
		
		return countryNameCode;
		
	}
	
	
	public String getCountryName() {
		
		return countryName;
		
	}
	
	
	public GeocoderLocality getLocality() {
		
		return locality;
		
	}
	
	
	public GeocoderAddressDetails(Node node) {
		
		NodeList nl = node.getChildNodes();
		
		if (nl != null) {
			
			for (int i = 0; i < nl.getLength(); i++) {
				
				Node n = nl.item(i);
				
				// Tag names are compared ignoring case, and only Country is descended into, so a
				// Locality sitting directly at this level is not read.
				if (n.getNodeName().equalsIgnoreCase(COUNTRY_NAME)) {
					
					NodeList cnl = n.getChildNodes();
					
					if (cnl != null) {
						
						for (int j = 0; j < cnl.getLength(); j++) {
							
							Node cn = cnl.item(j);
							
							if (cn.getNodeName().equalsIgnoreCase(COUNTRY_NAME_CODE_NAME)) {
								
								// An element with no child node yields an empty string rather than
								// null, and because the loop never breaks, a repeated element
								// overwrites the earlier value.
								countryNameCode = cn.getFirstChild() == null ? "" 
										: cn.getFirstChild().getNodeValue();
								
							} else if (cn.getNodeName().equalsIgnoreCase(COUNTRY_NAME_NAME)) {
								
								countryName = cn.getFirstChild() == null ? "" 
										: cn.getFirstChild().getNodeValue();
								
							} else if (cn.getNodeName().equalsIgnoreCase(LOCALITY_NAME)) {
								
								locality = new GeocoderLocality(cn);
								
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
	}
	
}
