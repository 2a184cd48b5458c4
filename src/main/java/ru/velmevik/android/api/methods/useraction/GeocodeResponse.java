/*
 * Wraps the first GeoObjectCollection element of the XML reply in a GeocoderObjectCollection. If
 * there is no such element, getCollection returns null.
 */
package ru.velmevik.android.api.methods.useraction;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import ru.velmevik.android.api.RJResponse;
import ru.velmevik.android.api.methods.geocode.GeocoderObjectCollection;

public class GeocodeResponse extends RJResponse {

	private final static String COLLECTION_NAME = "GeoObjectCollection";
	
	private GeocoderObjectCollection collection;
	
	public GeocoderObjectCollection getCollection() {
		return collection;
	}
	
	@Override
	protected void processRequestSpecificData(final Document xml) {
		
		// Takes only the first match, as processRequestSpecificData builds a single collection.
		NodeList nl = xml.getElementsByTagName(COLLECTION_NAME);
		if (nl != null && nl.getLength() > 0) {	
			collection = new GeocoderObjectCollection(nl.item(0));
		}
	  	
	}
}
