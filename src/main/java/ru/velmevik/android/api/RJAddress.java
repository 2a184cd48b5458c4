/*
 * Holds one postal address of a defect (city, subject and address text). It can be read from an
 * XML element, stored as a row through the ORM annotations on its fields, and passed between
 * Android components as a Parcelable. The Node constructor takes city and subject from attributes
 * and the address from the element's first child; RJDefect builds it that way and then sets
 * defectId. writeToParcel and CREATOR must keep the same field order, with the optional id last
 * behind a presence flag.
 */
package ru.velmevik.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.umojo.orm.annotations.Column;
import com.umojo.orm.annotations.Entity;
import com.umojo.orm.annotations.Id;
import com.umojo.orm.annotations.Index;

import org.w3c.dom.Node;

@Entity(table = "RJ_ADDRESS")
public class RJAddress implements Parcelable {

	public static final String CITY = "CITY";
	public static final String SUBJECT = "SUBJECT";
	public static final String ADDRESS = "ADDRESS";
	public static final String DEFECT_ID = "DEFECT_ID";

	/**
	 * XML attribute names read by the Node constructor; the subject comes from the subjectrf
	 * attribute.
	 */
	private static final String CITY_NAME = "city";
	private static final String SUBJECT_NAME = "subjectrf";

	@Column(name = "ID")
	@Id
	private Long id;

	@Column(name = DEFECT_ID)
	@Index(name = "ADDRESS_DEFECT_IDX")
	private String defectId;

	@Column(name = CITY)
	private String city;

	@Column(name = SUBJECT)
	private String subject;

	@Column(name = ADDRESS)
	private String address;

	public RJAddress() {
		city = "";
		subject = "";
		address = "";
	}

	public RJAddress(String city, String subject, String address) {
		this.city = city;
		this.subject = subject;
		this.address = address;
	}

	/**
	 * A missing attribute leaves city or subject null, not an empty string, because this
	 * constructor does not preset them; an element without children gives an empty address.
	 */
	public RJAddress( Node n ) {
		if ( n.getAttributes() != null ) {
			if ( n.getAttributes().getNamedItem( CITY_NAME ) != null )
				city = n.getAttributes().getNamedItem( CITY_NAME ).getNodeValue();
			if ( n.getAttributes().getNamedItem( SUBJECT_NAME ) != null )
				subject = n.getAttributes().getNamedItem( SUBJECT_NAME ).getNodeValue();
		}
		address = ( n.getFirstChild() == null ) ? "" : n.getFirstChild().getNodeValue();
	}

	public String getDefectId() {
		return defectId;
	}

	public void setDefectId( String defectId ) {
		this.defectId = defectId;
	}

	public String getCity() {
		return city;
	}

	public String getSubject() {
		return subject;
	}

	public String getAddress() {
		return address;
	}

	public void setCity( String city ) {
		this.city = city;
	}

	public void setSubject( String subject ) {
		this.subject = subject;
	}

	public void setAddress( String address ) {
		this.address = address;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public Long getId() {
		return id;
	}

	public void setId( Long id ) {
		this.id = id;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		dest.writeString( city );
		dest.writeString( subject );
		dest.writeString( address );
		dest.writeString( defectId );
		// the id may be missing, so a flag tells whether it follows
		if ( id != null ) {
			dest.writeBooleanArray( new boolean[]{true} );
			dest.writeLong( id );
		} else {
			dest.writeBooleanArray( new boolean[]{false} );
		}
	}

	/**
	 * Rebuilds an address by reading the four strings in the order writeToParcel wrote them, then
	 * the one-element flag array, and reads the id only when that flag is true.
	 */
	public static final Parcelable.Creator<RJAddress> CREATOR = new Parcelable.Creator<RJAddress>() {

		public RJAddress createFromParcel( Parcel source ) {
			RJAddress value = new RJAddress();
			value.setCity( source.readString() );
			value.setSubject( source.readString() );
			value.setAddress( source.readString() );
			value.setDefectId( source.readString() );
			boolean[] hasId = new boolean[1];
			source.readBooleanArray( hasId );
			if ( hasId[0] )
				value.setId( source.readLong() );
			return value;
		}

		public RJAddress[] newArray( int size ) {
			return new RJAddress[size];
		}

	};
}
