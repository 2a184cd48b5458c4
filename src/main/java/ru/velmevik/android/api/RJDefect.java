/*
 * Models one defect report, built by walking the child elements of an XML node, stored through the
 * ORM annotations on its fields, and passed between Android components as a Parcelable. The Node
 * constructor dispatches each child by name to inline text reads or to parseStatus, parseType,
 * parseDate and getPictures, and getPictures calls getPicturesList to turn src elements into
 * RJPictureLink objects. Status and type codes pass through RJState and RJType both when parsing
 * XML and when parceling. equals and hashCode rest on defectId alone.
 */
package ru.velmevik.android.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.umojo.orm.annotations.Column;
import com.umojo.orm.annotations.Entity;
import com.umojo.orm.annotations.Id;
import com.umojo.orm.annotations.Index;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.velmevik.android.view.AbstractRJActivity;

@Entity(table = "RJDefect")
public class RJDefect implements Parcelable {

	/**
	 * The constructor copies defectId into the parsed address, so a defect and its RJAddress row
	 * carry the same DEFECT_ID value.
	 */
	public static final String DEFECT_ID = "DEFECT_ID";

	/**
	 * XML element and attribute names; the constructor and the picture parsers compare element
	 * names against them ignoring case.
	 */
	private static final String ID_NAME = "id";
	private static final String USERNAME_NAME = "username";
	// location
	private static final String LATITUDE_NAME = "latitude";
	private static final String LONGTITUDE_NAME = "longitude";
	private static final String ADDRESS_NAME = "address";
	// defect info
	private static final String STATE_NAME = "state";
	private static final String CODE_NAME = "code";
	private static final String TYPE_NAME = "type";
	// dates
	private static final String DATECREATED_NAME = "datecreated";
	private static final String DATESENT_NAME = "datesent";
	private static final String DATESTATUS_NAME = "datestatus";
	// comments
	private static final String COMMENTFRESH_NAME = "commentfresh";
	private static final String COMMENTFIXED_NAME = "commentfixed";
	private static final String COMMENTGIBDDRE_NAME = "commentgibddre";
	// pictures
	private static final String PICTURES_NAME = "pictures";
	private static final String PICTURES_ORIGINAL_NAME = "original";
	private static final String PICTURES_MEDIUM_NAME = "medium";
	private static final String PICTURES_SMALL_NAME = "small";
	private static final String PICTURES_FRESH_NAME = "fresh";
	private static final String PICTURES_GIBDDREPLY_NAME = "gibddreply";
	private static final String PICTURES_FIXED_NAME = "fixed";
	private static final String PICTURES_SRC_NAME = "src";

	public static final String LATITUDE = "LATITUDE";
	public static final String LONGITUDE = "LONGITUDE";
	public static final String STATUS = "STATUS";
	public static final String STATUS_DESCR = "STATUS_DESCR";
	public static final String DEFECT_TYPE = "DEFECT_TYPE";
	public static final String DEFECT_TYPE_DESCR = "DEFECT_TYPE_DESCR";
	public static final String DATE_CREATED = "DATE_CREATED";
	public static final String DATE_SENT = "DATE_SENT";
	public static final String DATE_STATUS = "DATE_STATUS";
	public static final String DATE_CREATED_FORMATTED = "DATE_CREATED_FORMATTED";
	public static final String COMMENT_FRESH = "COMMENT_FRESH";
	public static final String COMMENT_FIXED = "COMMENT_FIXED";
	public static final String COMMENT_GIBDD = "COMMENT_GIBDD";

	@Column(name = "ID")
	@Id
	private Long id;

	@Column(name = DEFECT_ID)
	@Index(name = "DEFECT_ID_IDX")
	private String defectId;

	private RJUserName user;

	@Column(name = LATITUDE)
	private String latitude;

	@Column(name = LONGITUDE)
	private String longitude;

	private RJAddress address;

	@Column(name = STATUS)
	private RJDefectStatus status;

	@Column(name = STATUS_DESCR)
	private String statusDescription;

	@Column(name = DEFECT_TYPE)
	private RJDefectType defectType;

	@Column(name = DEFECT_TYPE_DESCR)
	private String defectTypeDescription;

	@Column(name = DATE_CREATED)
	private Long dateCreated;

	@Column(name = DATE_CREATED_FORMATTED)
	private String dateFormatted;

	@Column(name = DATE_SENT)
	private Long dateSent;

	@Column(name = DATE_STATUS)
	private Long dateStatus;

	@Column(name = COMMENT_FRESH)
	private String commentFresh;

	@Column(name = COMMENT_FIXED)
	private String commentFixed;

	@Column(name = COMMENT_GIBDD)
	private String commentGibddRe;

	/**
	 * Cache for getFirstSmallFreshUrl; it stays null until that method first runs.
	 */
	private String firstSmallFreshUrl = null;

	/**
	 * All three stay null unless a pictures element was parsed; getPictures creates the three
	 * lists together, so a later pictures element replaces earlier ones.
	 */
	private List<RJPictureLink> picturesMedium;
	private List<RJPictureLink> picturesOriginal;
	private List<RJPictureLink> picturesSmall;

	public void setId( Long id ) {
		this.id = id;
	}

	public RJDefect() {
	}

	/**
	 * Each child element is matched by name and unknown names are ignored; a repeated element
	 * overwrites the value read before it. Order matters: id must come before address and
	 * pictures, since both copy defectId at the moment they are parsed, and would otherwise get
	 * null.
	 */
	public RJDefect( Node n ) {
		NodeList nl = n.getChildNodes();
		if ( nl != null )
			for ( int i = 0; i < nl.getLength(); i++ ) {
				Node an = nl.item( i );
				if ( an.getNodeName().equalsIgnoreCase( ID_NAME ) )
					defectId = ( an.getFirstChild() == null ) ? "" : an.getFirstChild().getNodeValue();
				else if ( an.getNodeName().equalsIgnoreCase( USERNAME_NAME ) )
					user = new RJUserName( an );
				else if ( an.getNodeName().equalsIgnoreCase( LATITUDE_NAME ) )
					latitude = ( an.getFirstChild() == null ) ? "" : an.getFirstChild().getNodeValue();
				else if ( an.getNodeName().equalsIgnoreCase( LONGTITUDE_NAME ) )
					longitude = ( an.getFirstChild() == null ) ? "" : an.getFirstChild().getNodeValue();
				else if ( an.getNodeName().equalsIgnoreCase( ADDRESS_NAME ) ) {
					// The address reads its own attributes and text, then gets whatever defectId
					// has been read so far.
					address = new RJAddress( an );
					address.setDefectId( defectId );
				} else if ( an.getNodeName().equalsIgnoreCase( STATE_NAME ) )
					parseStatus( an );
				else if ( an.getNodeName().equalsIgnoreCase( TYPE_NAME ) )
					parseType( an );
				else if ( an.getNodeName().equalsIgnoreCase( DATECREATED_NAME ) ) {
					// The created date is also turned into display text right away, so
					// dateFormatted is set only when a datecreated element exists.
					dateCreated = parseDate( an );
					dateFormatted = AbstractRJActivity.MAIN_FORMAT.format( dateCreated );
				} else if ( an.getNodeName().equalsIgnoreCase( DATESENT_NAME ) )
					dateSent = parseDate( an );
				else if ( an.getNodeName().equalsIgnoreCase( DATESTATUS_NAME ) )
					dateStatus = parseDate( an );
				else if ( an.getNodeName().equalsIgnoreCase( COMMENTFRESH_NAME ) )
					commentFresh = ( an.getFirstChild() == null ) ? "" : an.getFirstChild().getNodeValue();
				else if ( an.getNodeName().equalsIgnoreCase( COMMENTFIXED_NAME ) )
					commentFixed = ( an.getFirstChild() == null ) ? "" : an.getFirstChild().getNodeValue();
				else if ( an.getNodeName().equalsIgnoreCase( COMMENTGIBDDRE_NAME ) )
					commentGibddRe = ( an.getFirstChild() == null ) ? "" : an.getFirstChild().getNodeValue();
				else if ( an.getNodeName().equalsIgnoreCase( PICTURES_NAME ) )
					getPictures( an );
			}
	}

	/**
	 * Reads the element text as a whole number and multiplies it by 1000, so text 120 gives
	 * 120000; a childless element gives 0, and non-numeric text throws NumberFormatException out
	 * of the constructor.
	 */
	private long parseDate( Node n ) {
		String date = ( n.getFirstChild() == null ) ? "0" : n.getFirstChild().getNodeValue();
		return Long.parseLong( date ) * 1000;
	}

	/**
	 * The code attribute is mapped to an enum through RJState; without it status keeps its
	 * previous value, while the description is always reset, to an empty string when the element
	 * has no children.
	 */
	private void parseStatus( Node n ) {
		if ( n.getAttributes() != null && n.getAttributes().getNamedItem( CODE_NAME ) != null ) {
			String code = n.getAttributes().getNamedItem( CODE_NAME ).getNodeValue();
			status = RJState.stringToDefectStatus( code );
		}
		statusDescription = ( n.getFirstChild() == null ) ? "" : n.getFirstChild().getNodeValue();
	}

	/**
	 * Same scheme as parseStatus, mapping the code attribute through RJType and keeping defectType
	 * unchanged when the attribute is missing.
	 */
	private void parseType( Node n ) {
		if ( n.getAttributes() != null && n.getAttributes().getNamedItem( CODE_NAME ) != null ) {
			String code = n.getAttributes().getNamedItem( CODE_NAME ).getNodeValue();
			defectType = RJType.stringToDefectType( code );
		}
		defectTypeDescription = ( n.getFirstChild() == null ) ? "" : n.getFirstChild().getNodeValue();
	}

	/**
	 * Sorts links by size: original, medium and small groups each collect the src entries of their
	 * fresh, gibddreply and fixed subgroups, in document order, into one list per size. Each size
	 * list gets its own RJPictureLink type constant; other child names are skipped.
	 */
	private void getPictures( Node n ) {
		NodeList pl = n.getChildNodes();
		if ( pl != null ) {
			picturesMedium = new LinkedList<RJPictureLink>();
			picturesOriginal = new LinkedList<RJPictureLink>();
			picturesSmall = new LinkedList<RJPictureLink>();
			for ( int i = 0; i < pl.getLength(); i++ ) {
				Node pn = pl.item( i );

				if ( pn.getNodeName().equalsIgnoreCase( PICTURES_ORIGINAL_NAME ) ) {
					NodeList sl = pn.getChildNodes();
					if ( sl != null )
						for ( int j = 0; j < sl.getLength(); j++ ) {
							Node sn = sl.item( j );
							if ( sn.getNodeName().equalsIgnoreCase( PICTURES_FRESH_NAME ) )
								picturesOriginal.addAll( getPicturesList( sn, RJPictureLink.TYPE_LARGE ) );
							else if ( sn.getNodeName().equalsIgnoreCase( PICTURES_GIBDDREPLY_NAME ) )
								picturesOriginal.addAll( getPicturesList( sn, RJPictureLink.TYPE_LARGE ) );
							else if ( sn.getNodeName().equalsIgnoreCase( PICTURES_FIXED_NAME ) )
								picturesOriginal.addAll( getPicturesList( sn, RJPictureLink.TYPE_LARGE ) );
						}
				} else if ( pn.getNodeName().equalsIgnoreCase( PICTURES_MEDIUM_NAME ) ) {
					NodeList sl = pn.getChildNodes();
					if ( sl != null )
						for ( int j = 0; j < sl.getLength(); j++ ) {
							Node sn = sl.item( j );
							if ( sn.getNodeName().equalsIgnoreCase( PICTURES_FRESH_NAME ) )
								picturesMedium.addAll( getPicturesList( sn, RJPictureLink.TYPE_MEDIUM ) );
							else if ( sn.getNodeName().equalsIgnoreCase( PICTURES_GIBDDREPLY_NAME ) )
								picturesMedium.addAll( getPicturesList( sn, RJPictureLink.TYPE_MEDIUM ) );
							else if ( sn.getNodeName().equalsIgnoreCase( PICTURES_FIXED_NAME ) )
								picturesMedium.addAll( getPicturesList( sn, RJPictureLink.TYPE_MEDIUM ) );
						}
				} else if ( pn.getNodeName().equalsIgnoreCase( PICTURES_SMALL_NAME ) ) {
					NodeList sl = pn.getChildNodes();
					if ( sl != null )
						for ( int j = 0; j < sl.getLength(); j++ ) {
							Node sn = sl.item( j );
							if ( sn.getNodeName().equalsIgnoreCase( PICTURES_FRESH_NAME ) )
								picturesSmall.addAll( getPicturesList( sn, RJPictureLink.TYPE_SMALL ) );
							else if ( sn.getNodeName().equalsIgnoreCase( PICTURES_GIBDDREPLY_NAME ) )
								picturesSmall.addAll( getPicturesList( sn, RJPictureLink.TYPE_SMALL ) );
							else if ( sn.getNodeName().equalsIgnoreCase( PICTURES_FIXED_NAME ) )
								picturesSmall.addAll( getPicturesList( sn, RJPictureLink.TYPE_SMALL ) );
						}
				}
			}
		}
	}

	/**
	 * Builds one RJPictureLink per src child, tagged with defectId and the given size type;
	 * non-src children are skipped, so a subgroup without src elements gives an empty list.
	 */
	private List<RJPictureLink> getPicturesList( Node sn, int pictureType ) {
		NodeList ssl = sn.getChildNodes();
		if ( ssl == null )
			return null;
		List<RJPictureLink> pl = new ArrayList<RJPictureLink>();
		for ( int k = 0; k < ssl.getLength(); k++ ) {
			Node ssn = ssl.item( k );
			if ( ssn.getNodeName().equalsIgnoreCase( PICTURES_SRC_NAME ) ) {
				// The src text is appended to RJHostsFactory.getImgServer(); an src element with
				// no text gives an empty link without that prefix.
				String link = ( ssn.getFirstChild() == null ) ? "" : RJHostsFactory.getImgServer() + ssn.getFirstChild().getNodeValue();
				pl.add( new RJPictureLink( defectId, link, pictureType ) );
			}
		}
		return pl;
	}

	public void setAddress( RJAddress address ) {
		this.address = address;
	}

	public String getDefectId() {
		return defectId;
	}

	public RJUserName getUser() {
		return user;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public RJAddress getAddress() {
		return address;
	}

	public String getDateFormatted() {
		return dateFormatted;
	}

	public Long getDateCreated() {
		return dateCreated;
	}

	public Long getDateSent() {
		return dateSent;
	}

	public Long getDateStatus() {
		return dateStatus;
	}

	public String getCommentFresh() {
		return commentFresh;
	}

	public String getCommentFixed() {
		return commentFixed;
	}

	public String getCommentGibddRe() {
		return commentGibddRe;
	}

	/**
	 * Computes and caches the first link in picturesSmall, which is the first src met in document
	 * order among the small groups, or an empty string when there are no small pictures. An empty
	 * cached value is recomputed on the next call, so pictures set later through setPicturesSmall
	 * are picked up.
	 */
	public String getFirstSmallFreshUrl() {
		if ( firstSmallFreshUrl == null || TextUtils.isEmpty( firstSmallFreshUrl ) ) {
			if ( picturesSmall == null || picturesSmall.isEmpty() )
				firstSmallFreshUrl = "";
			else
				firstSmallFreshUrl = picturesSmall.get( 0 ).getPictureLink();
		}
		return firstSmallFreshUrl;
	}

	/**
	 * Counts only small pictures, and gives 0 when the small list was never created.
	 */
	public int getPhotoCount() {
		return picturesSmall == null ? 0 : picturesSmall.size();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public RJDefectStatus getStatus() {
		return status;
	}

	public void setStatus( RJDefectStatus status ) {
		this.status = status;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public void setStatusDescription( String statusDescription ) {
		this.statusDescription = statusDescription;
	}

	public RJDefectType getDefectType() {
		return defectType;
	}

	public void setDefectType( RJDefectType defectType ) {
		this.defectType = defectType;
	}

	public String getDefectTypeDescription() {
		return defectTypeDescription;
	}

	public void setDefectTypeDescription( String defectTypeDescription ) {
		this.defectTypeDescription = defectTypeDescription;
	}

	public Long getId() {
		return id;
	}

	public List<RJPictureLink> getPicturesSmall() {
		return picturesSmall;
	}

	public void setPicturesSmall(List<RJPictureLink> picturesSmall) {
		this.picturesSmall = picturesSmall;
	}

	public List<RJPictureLink> getPicturesOriginal() {
		return picturesOriginal;
	}

	public void setPicturesOriginal(List<RJPictureLink> picturesOriginal) {
		this.picturesOriginal = picturesOriginal;
	}

	public List<RJPictureLink> getPicturesMedium() {
		return picturesMedium;
	}

	public void setPicturesMedium(List<RJPictureLink> picturesMedium) {
		this.picturesMedium = picturesMedium;
	}

	/**
	 * Two defects are equal when their defectId values match, both null counting as a match; every
	 * other field is ignored.
	 */
	@Override
	public boolean equals( Object o ) {
		if ( this == o )
			return true;
		if ( o == null || getClass() != o.getClass() )
			return false;

		RJDefect rjDefect = (RJDefect)o;

		if ( defectId != null ? !defectId.equals( rjDefect.defectId ) : rjDefect.defectId != null )
			return false;

		return true;
	}

	/**
	 * Hashes defectId only, so it stays consistent with equals.
	 */
	@Override
	public int hashCode() {
		return defectId != null ? defectId.hashCode() : 0;
	}

	/**
	 * The write order here must match createFromParcel exactly, since a Parcel is read back
	 * positionally. user, dateFormatted and the cached small URL are not written, so they are null
	 * in the copy built by CREATOR.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		dest.writeString( defectId );
		dest.writeString( latitude );
		dest.writeString( longitude );
		// A null address is written as a null marker and read back as null; otherwise the
		// address's own describeContents supplies the flags.
		dest.writeParcelable( address, address == null ? 0 : address.describeContents() );
		dest.writeString( RJState.defectStatusToString( status ) );
		dest.writeString( statusDescription );
		dest.writeString( RJType.defectTypeToString( defectType ) );
		dest.writeString( defectTypeDescription );
		// A date missing from the XML stays null, so the dates travel as nullable values.
		dest.writeValue( dateCreated );
		dest.writeValue( dateSent );
		dest.writeValue( dateStatus );
		dest.writeString( commentFresh );
		dest.writeString( commentFixed );
		dest.writeString( commentGibddRe );
		// A null list is written as a marker that reads back as null; each RJPictureLink element
		// is written as a value and read back with its class loader.
		dest.writeList( picturesSmall );
		dest.writeList( picturesMedium );
		dest.writeList( picturesOriginal );
		// the id may be missing, so a flag tells whether it follows
		if ( id != null ) {
			dest.writeBooleanArray( new boolean[]{true} );
			dest.writeLong( id );
		} else {
			dest.writeBooleanArray( new boolean[]{false} );
		}
	}

	public static final Parcelable.Creator<RJDefect> CREATOR = new Parcelable.Creator<RJDefect>() {

		// Assigns the private fields directly, in writeToParcel's order, converting the status and
		// type strings back through RJState and RJType.
		public RJDefect createFromParcel( Parcel source ) {
			RJDefect value = new RJDefect();
			value.defectId = source.readString();
			value.latitude = source.readString();
			value.longitude = source.readString();
			value.address = source.readParcelable( RJAddress.class.getClassLoader() );
			value.status = RJState.stringToDefectStatus( source.readString() );
			value.statusDescription = source.readString();
			value.defectType = RJType.stringToDefectType( source.readString() );
			value.defectTypeDescription = source.readString();
			// readValue returns a boxed Long or null, mirroring writeValue, so a date that was
			// null stays null.
			value.dateCreated = (Long) source.readValue( null );
			value.dateSent = (Long) source.readValue( null );
			value.dateStatus = (Long) source.readValue( null );
			value.commentFresh = source.readString();
			value.commentFixed = source.readString();
			value.commentGibddRe = source.readString();
			value.picturesSmall = readPictureList( source );
			value.picturesMedium = readPictureList( source );
			value.picturesOriginal = readPictureList( source );
			// readBooleanArray needs an array of the written length, one element here, to match
			// writeBooleanArray.
			boolean[] hasId = new boolean[1];
			source.readBooleanArray( hasId );
			if ( hasId[0] )
				value.setId( source.readLong() );
			return value;
		}

		// Returns the raw ArrayList from readArrayList; the caller assigns it to a typed field,
		// hence the unchecked warning being suppressed.
		@SuppressWarnings("unchecked")
		private ArrayList readPictureList( Parcel source ) {
			return source.readArrayList( RJPictureLink.class.getClassLoader() );
		}

		public RJDefect[] newArray( int size ) {
			return new RJDefect[size];
		}
	};

}
