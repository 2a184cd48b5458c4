/*
 * Parcelable defect status pairing an RJDefectStatus code with a display name, built from an XML
 * node's code attribute and text. Two fixed maps convert between the lowercase code strings and
 * the enum; anything unmapped reads as UNKNOWN and writes as empty text. Parcelling stores the
 * code as that string, so an UNKNOWN or null code comes back as UNKNOWN. Equality and hash depend
 * on the code only.
 */
package ru.velmevik.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import org.w3c.dom.Node;

public class RJState implements Parcelable {
	private static final String CODE_NAME = "code";
	public static final String FRESH = "fresh";
	public static final String FIXED = "fixed";
	public static final String IN_PROGRESS = "inprogress";
	public static final String ACHTUNG = "achtung";
	public static final String PROSECUTOR = "prosecutor";
	public static final String GIBDDRE = "gibddre";

	private RJDefectStatus code;
	private String name;

    public RJState() {
        super();
        code = RJDefectStatus.UNKNOWN;
        name = "";
    }

    public RJState(RJDefectStatus code, String name) {
        this.code = code;
        this.name = name;
    }

	/**
	 * Unlike the no-argument constructor, a node without a code attribute leaves code null rather
	 * than UNKNOWN.
	 */
	public RJState(Node node) {
		if ((node.getAttributes() != null)
				&& (node.getAttributes().getNamedItem(CODE_NAME) != null)) {
			code = stringToDefectStatus(node.getAttributes()
					.getNamedItem(CODE_NAME).getNodeValue());
		}

		// The name is the first child's value, so an element whose first child is not a text node
		// yields null.
		name = (node.getFirstChild() == null) ? "" : node.getFirstChild()
				.getNodeValue();
	}
	

	public RJDefectStatus getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public void setCode(RJDefectStatus aCode) {
		code = aCode;
	}
	
	public void setName(String aName) {
		name = aName;
	}
	
	public String toString() {
		return name;
	}

	private static final HashMap<String, RJDefectStatus> string_to_status_map = new HashMap<String, RJDefectStatus>() {{
		put(FRESH, RJDefectStatus.FRESH);
		put(FIXED, RJDefectStatus.FIXED);
		put(IN_PROGRESS, RJDefectStatus.INPROGRESS);
		put(ACHTUNG, RJDefectStatus.ACHTUNG);
		put(PROSECUTOR, RJDefectStatus.PROSECUTOR);
		put(GIBDDRE, RJDefectStatus.GIBDDRE);
	}};

	private static final HashMap<RJDefectStatus, String> status_to_string_map = new HashMap<RJDefectStatus, String>() {{
		put(RJDefectStatus.FRESH, FRESH);
		put(RJDefectStatus.FIXED, FIXED);
		put(RJDefectStatus.INPROGRESS, IN_PROGRESS);
		put(RJDefectStatus.ACHTUNG, ACHTUNG);
		put(RJDefectStatus.PROSECUTOR, PROSECUTOR);
		put(RJDefectStatus.GIBDDRE, GIBDDRE);
	}};
	
	public static String defectStatusToString(RJDefectStatus status) {
		// null and UNKNOWN are absent from the map, so both give empty text.
		return status_to_string_map.containsKey(status) ? status_to_string_map.get(status) : ""; 
	}
	
	public static RJDefectStatus stringToDefectStatus(String status) {

        // For "inprogress" this gives INPROGRESS; "InProgress", "" or null give UNKNOWN.
        return string_to_status_map.containsKey(status) ? string_to_status_map.get(status) : RJDefectStatus.UNKNOWN;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		RJState rjState = (RJState) o;

		// Two states with the same code but different names are equal.
		if (code != rjState.code)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = code != null ? code.hashCode() : 0;
		return result;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The code is written as a string, so a null code turns into empty text and CREATOR reads
		// it back as UNKNOWN.
		dest.writeString(defectStatusToString(this.code));
		dest.writeString(this.name);

	}

	public static final Parcelable.Creator<RJState> CREATOR = new Parcelable.Creator<RJState>() {
		public RJState createFromParcel(Parcel p) {
			RJState s = new RJState();
			String code = p.readString();
			s.setCode(RJState.stringToDefectStatus(code));
			s.setName(p.readString());
			return s;
		}

		public RJState[] newArray(int size) {
			return new RJState[size];
		}
	};
}
