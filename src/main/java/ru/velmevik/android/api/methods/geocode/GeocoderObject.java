/*
 * Parses one geo object element into its metadata, display name, bounding envelope and point. The
 * constructor scans direct children by tag name, ignoring case. It searches metaDataProperty for
 * GeocoderMetaData, boundedBy for Envelope and Point for pos, and passes each match to the node
 * constructor of the matching class; name is copied as text. A field stays null when its element
 * is absent from the input.
 */
package ru.velmevik.android.api.methods.geocode;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GeocoderObject {
	
	private static final String METADATA_PROPERTY_NAME = "metaDataProperty";
	
	private static final String METADATA_NAME = "GeocoderMetaData";
	
	private static final String NAME_NAME = "name";
	
	private static final String BOUNDED_BY_NAME = "boundedBy";
	
	private static final String ENVELOPE_NAME = "Envelope";
	
	private static final String POINT_NAME = "Point";
	
	private static final String POS_NAME = "pos";
	
	
	private GeocoderObjectMetaData metaData;
	
	private String name;
	
	private GeocoderEnvelope envelope;
	
	private GeocoderPoint point;
	
	
	public GeocoderObjectMetaData getMetaData() {
		
		return metaData;
		
	}
	
	
	public String getName() {
		
		return name;
		
	}
	
	
	public GeocoderEnvelope getEnvelope() {
		
		return envelope;
		
	}
	
	
	public GeocoderPoint getPoint() {
		
		return point;
		
	}
	
	
	/**
	 * Returns the parsed name, so the object prints as its name; this is null when the element had
	 * no name child.
	 */
	public String toString() {
		
		return name;
		
	}
	
	
	public GeocoderObject(Node node) {
		
		NodeList nl = node.getChildNodes();
		
		if (nl != null) {
			
			for (int i = 0; i < nl.getLength(); i++) {
				
				Node n = nl.item(i);
				
				if (n.getNodeName().equalsIgnoreCase(METADATA_PROPERTY_NAME)) {
					
					NodeList snl = n.getChildNodes();
					
					if (snl != null) {
						
						for (int j = 0; j < snl.getLength(); j++) {
							
							Node sn = snl.item(j);
							
							if (sn.getNodeName().equalsIgnoreCase(METADATA_NAME)) {
								
								// Only the first GeocoderMetaData inside a metaDataProperty is
								// parsed; the break skips any later siblings.
								metaData = new GeocoderObjectMetaData(sn);
								
								break;
								
							}
							
						}
						
					}
					
				} else if (n.getNodeName().equalsIgnoreCase(NAME_NAME)) {
			
					// An empty name element gives an empty string, not null.
					name = n.getFirstChild() == null ? "" : n.getFirstChild().getNodeValue();
					
				} else if (n.getNodeName().equalsIgnoreCase(BOUNDED_BY_NAME)) {
					
					NodeList snl = n.getChildNodes();
					
					if (snl != null) {
						
						for (int j = 0; j < snl.getLength(); j++) {
							
							Node sn = snl.item(j);
							
							if (sn.getNodeName().equalsIgnoreCase(ENVELOPE_NAME)) {
								
								envelope = new GeocoderEnvelope(sn);
								
								break;
								
							}
							
						}
						
					}
					
				} else if (n.getNodeName().equalsIgnoreCase(POINT_NAME)) {
					
					NodeList snl = n.getChildNodes();
					
					if (snl != null) {
						
						for (int j = 0; j < snl.getLength(); j++) {
							
							Node sn = snl.item(j);
							
							if (sn.getNodeName().equalsIgnoreCase(POS_NAME)) {
								
								// The pos element itself, not Point, is handed on, because
								// GeocoderPoint reads its coordinates from the first child text of
								// the node it receives.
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
