/*
 * Holds a code and a text value, given directly or read from an XML element, where the code
 * attribute supplies the code and the first child the value.
 */
package ru.velmevik.android.api;

import org.w3c.dom.Node;

public class RJCodeValue {

	private static final String CODE_NAME = "code";

	private String code;
	private String value;

	public RJCodeValue() {
		code = "";
		value = "";
	}

	public RJCodeValue( String code, String value ) {
		this.code = code;
		this.value = value;
	}

	/**
	 * Without a code attribute, code stays null rather than empty; a childless element gives an
	 * empty value.
	 */
	public RJCodeValue( Node n ) {
		if ( n.getAttributes() != null && n.getAttributes().getNamedItem( CODE_NAME ) != null )
			code = n.getAttributes().getNamedItem( CODE_NAME ).getNodeValue();
		value = ( n.getFirstChild() == null ) ? "" : n.getFirstChild().getNodeValue();
	}

	public String getCode() {
		return code;
	}

	public String getValue() {
		return value;
	}

	public void setCode( String code ) {
		this.code = code;
	}

	public void setValue( String value ) {
		this.value = value;
	}

}
