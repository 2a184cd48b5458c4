/*
 * Reads a locality element into three strings: the locality name, the thoroughfare name and the
 * premise number. The constructor walks the direct children and takes LocalityName as text. It
 * descends into Thoroughfare, where ThoroughfareName is read directly and the number sits one
 * level deeper, under Premise/PremiseNumber. A value stays null when its element is absent, and an
 * empty element gives an empty string.
 */
package ru.velmevik.android.api.methods.geocode;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GeocoderLocality {
	
	private static final String LOCALITY_NAME_NAME = "LocalityName";
	
	private static final String THOROUGHFARE_NAME = "Thoroughfare";
	
	private static final String THOROUGHFARE_NAME_NAME = "ThoroughfareName";
	
	private static final String PREMISE_NAME = "Premise";
	
	private static final String PREMISE_NUMBER_NAME = "PremiseNumber";
	
	private String localityName;
	
	private String thoroughfareName;
	
	private String premise;
	
	
	public String getLocalityName() {
		
		return localityName;
		
	}
	
	
	public String getThoroughfareName() {
		
		return thoroughfareName;
		
	}
	
	
	public String getPremise() {
		
		return premise;
		
	}
	
	
	public GeocoderLocality(Node node) {
		
		NodeList nl = node.getChildNodes();
		
		if (nl != null) {
			
			for (int i = 0; i < nl.getLength(); i++) {
				
				Node n = nl.item(i);
				
				// Matching ignores case, and a repeated LocalityName replaces the previous value.
				if (n.getNodeName().equalsIgnoreCase(LOCALITY_NAME_NAME)) {
					
					localityName = n.getFirstChild() == null ? "" 
							: n.getFirstChild().getNodeValue();
					
				} else if (n.getNodeName().equalsIgnoreCase(THOROUGHFARE_NAME)) {
					
					NodeList tnl = n.getChildNodes();
					
					if (tnl != null) {
						
						for (int j = 0; j < tnl.getLength(); j++) {
							
							Node tn = tnl.item(j);
							
							if (tn.getNodeName().equalsIgnoreCase(THOROUGHFARE_NAME_NAME)) {
								
								thoroughfareName = tn.getFirstChild() == null ? "" 
										: tn.getFirstChild().getNodeValue();
								
							} else if (tn.getNodeName().equalsIgnoreCase(PREMISE_NAME)) {
								
								// Premise is only looked for inside Thoroughfare, so a Premise
								// placed directly under the locality element is not read.
								NodeList pnl = tn.getChildNodes();
								
								if (pnl != null) {
									
									for (int k = 0; k < pnl.getLength(); k++) {
										
										Node pn = pnl.item(k);
										
										if (pn.getNodeName().equalsIgnoreCase(PREMISE_NUMBER_NAME)) {
											
											premise = pn.getFirstChild() == null ? "" 
													: pn.getFirstChild().getNodeValue();
													
											// Stops at the first PremiseNumber within this
											// Premise; if the thoroughfare holds several Premise
											// elements, the last one processed sets the field.
											break;
											
										}
										
									}
									
								}
								
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
	}
	
}
