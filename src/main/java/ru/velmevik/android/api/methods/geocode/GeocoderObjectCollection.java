/*
 * Turns the root collection element of a geocoder response into response metadata plus a list of
 * parsed geo objects in document order. The constructor parses the GeocoderResponseMetaData found
 * under metaDataProperty. For each featureMember child, it builds a GeocoderObject from that
 * child's GeoObject element.
 */
package ru.velmevik.android.api.methods.geocode;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GeocoderObjectCollection {
	
	private static final String METADATA_PROPERTY_NAME = "metaDataProperty";
	
	private static final String METADATA_NAME = "GeocoderResponseMetaData";
	
	private static final String FEATURE_MEMBER_NAME = "featureMember";
	
	private static final String GEO_OBJECT_NAME = "GeoObject";
	
	private GeocoderResponseMetaData metaData;
	
	/**
	 * Initialised here, and with no setter, so getObjects returns an empty list rather than null
	 * when there are no featureMember elements. The getter hands out this same list, so changes
	 * made by callers are seen by the collection.
	 */
	private List<GeocoderObject> objects = new ArrayList<GeocoderObject>();
	
	
	public GeocoderResponseMetaData getMetaData() {
		
		return metaData;
		
	}
	
	
	public List<GeocoderObject> getObjects() {
		
		return objects;
	
	}
	
	
	public GeocoderObjectCollection(Node node) {
		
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
								
								// Only the first GeocoderResponseMetaData under metaDataProperty
								// is parsed; later siblings are skipped.
								metaData = new GeocoderResponseMetaData(sn);
								
								break;
								
							}
							
						}
						
					}
					
				} else if (n.getNodeName().equalsIgnoreCase(FEATURE_MEMBER_NAME)) {
				
					NodeList gsnl = n.getChildNodes();
					
					if (gsnl != null) {
						
						for (int k = 0; k < gsnl.getLength(); k++) {
							
							Node gsn = gsnl.item(k);
							
							if (gsn.getNodeName().equalsIgnoreCase(GEO_OBJECT_NAME)) {
							
								GeocoderObject go = new GeocoderObject(gsn);
								
								if (go != null) {
									
									objects.add(go);
									
								}
								
								// Each featureMember contributes at most one object, because the
								// inner loop stops after the first GeoObject.
								break;
								
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
	}
	
}
