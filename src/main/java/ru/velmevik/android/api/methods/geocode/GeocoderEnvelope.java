/*
 * Reads a bounding box from a DOM node by scanning the node's direct children once and handing
 * each corner element to GeocoderPoint.
 */
package ru.velmevik.android.api.methods.geocode;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The bounding box of a geocoder object: its lowerCorner and upperCorner, each read as
 * GeocoderPoint reads pos.
 */
public class GeocoderEnvelope {

	private static final String LOWER_CORNER_NAME = "lowerCorner";

	private static final String UPPER_CORNER_NAME = "upperCorner";

	private GeocoderPoint lowerCorner;

	private GeocoderPoint upperCorner;

	public GeocoderEnvelope(Node node) {
		NodeList nl = node.getChildNodes();
		if (nl != null) {
			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				// Names match ignoring case. A corner missing from the node leaves its getter
				// returning null, and a repeated corner keeps the last one seen.
				if (n.getNodeName().equalsIgnoreCase(LOWER_CORNER_NAME)) {
					lowerCorner = new GeocoderPoint(n);
				} else if (n.getNodeName().equalsIgnoreCase(UPPER_CORNER_NAME)) {
					upperCorner = new GeocoderPoint(n);
				}
			}
		}
	}

	public GeocoderPoint getLowerCorner() {
		return lowerCorner;
	}

	public GeocoderPoint getUpperCorner() {
		return upperCorner;
	}
}
