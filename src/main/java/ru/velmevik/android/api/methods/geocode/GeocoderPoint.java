/*
 * Holds a latitude/longitude pair that is either set directly or parsed from the space-separated
 * text of a pos element.
 */
package ru.velmevik.android.api.methods.geocode;

import java.util.StringTokenizer;

import org.w3c.dom.Node;

public class GeocoderPoint {
	
	private double latitude;
	
	private double longitude;
	
	
	public GeocoderPoint() {
		
	}
	
	
	public GeocoderPoint(double latitude, double longitude) {
		
		this.latitude = latitude;
		
		this.longitude = longitude;
		
	}
	
	
	public GeocoderPoint(Node node) {
		
		// Both coordinates start at 0, which is what remains for a null node or null text.
		this.latitude = 0;
		
		this.longitude = 0;
		
		if (node != null) {
			
			String pos = node.getFirstChild().getNodeValue();
			
			if (pos != null) {
				
				StringTokenizer st = new StringTokenizer(pos, " ");
				
				if (st.hasMoreTokens()) {
					
					// The first token is the longitude and the second is the latitude, so the text
					// "37.62 55.75" gives longitude 37.62 and latitude 55.75. Tokens beyond the
					// second are ignored, a single token leaves latitude at 0, and a non-numeric
					// token makes parseDouble throw NumberFormatException.
					this.longitude = Double.parseDouble(st.nextToken());
				    
				}
				
				if (st.hasMoreTokens()) {
					
					this.latitude = Double.parseDouble(st.nextToken());
					
				}
				
			}
			
		}
		
	}
	
	
	public double getLatitude() {
		
		return latitude;
		
	}
	
	
	public double getLongitude() {
		
		return longitude;
		
	}
	
	
	public void setLatitude(double latitude) {
		
		this.latitude = latitude;
		
	}
	
	
	public void setLongitude(double longitude) {
		
		this.longitude = longitude;
		
	}
	
}
