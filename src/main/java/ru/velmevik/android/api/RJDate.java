/*
 * Pairs a date value with a readable form of it. From an XML element, the readable text comes from
 * the readable attribute and the date from the first child, and both travel through a Parcel as
 * two strings.
 */
package ru.velmevik.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.w3c.dom.Node;

public class RJDate implements Parcelable {

	private static final String READABLE_NAME = "readable";

	private String readable;
	private String date;

	public RJDate() {
		readable = "";
		date = "";
	}

	public RJDate( String readable, String date ) {
		this.readable = readable;
		this.date = date;
	}

	/**
	 * Without the readable attribute, readable stays null instead of empty; a childless element
	 * gives an empty date.
	 */
	public RJDate( Node n ) {
		if ( n.getAttributes() != null && n.getAttributes().getNamedItem( READABLE_NAME ) != null )
			readable = n.getAttributes().getNamedItem( READABLE_NAME ).getNodeValue();
		date = ( n.getFirstChild() == null ) ? "" : n.getFirstChild().getNodeValue();
	}

	public String getReadable() {
		return readable;
	}

	public String getDate() {
		return date;
	}

	public void setReadable( String readable ) {
		this.readable = readable;
	}

	public void setDate( String date ) {
		this.date = date;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		dest.writeString( readable );
		dest.writeString( date );
	}

	/**
	 * Reads readable and then date, the order writeToParcel writes them.
	 */
	public static final Parcelable.Creator<RJDate> CREATOR = new Parcelable.Creator<RJDate>() {

		public RJDate createFromParcel( Parcel source ) {
			RJDate value = new RJDate();
			value.setReadable( source.readString() );
			value.setDate( source.readString() );
			return value;
		}

		public RJDate[] newArray( int size ) {
			return new RJDate[size];
		}

	};

}
