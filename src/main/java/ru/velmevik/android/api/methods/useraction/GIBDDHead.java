/*
 * Holds a post, a gibdd value and a name read from a single XML node: the post and gibdd
 * attributes, and the value of the node's first child.
 */
package ru.velmevik.android.api.methods.useraction;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class GIBDDHead {

	private final static String POST_NAME = "post";
	private final static String GIBDD_NAME = "gibdd";
	
	private String post;
	private String gibdd;
	private String name;
	
	public String getPost() {
		return post;
	}
	
	public String getGIBDD() {
		return gibdd;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * A missing attribute leaves its field null. A missing first child, or one with no value,
	 * gives an empty name.
	 */
	public GIBDDHead(Node node) {
		
		NamedNodeMap attr = node.getAttributes();
		if (attr != null && attr.getNamedItem(POST_NAME) != null) {
			post = attr.getNamedItem(POST_NAME).getNodeValue();
		}
		if (attr != null && attr.getNamedItem(GIBDD_NAME) != null) {
			gibdd = attr.getNamedItem(GIBDD_NAME).getNodeValue();
		}
		
		name = node.getFirstChild() == null || 
			   node.getFirstChild().getNodeValue() == null ? 
			   "" : node.getFirstChild().getNodeValue();
		
	}
	
}
