/*
 * Parcelable defect type pairing an RJDefectType code with a display name, parsed from an XML
 * node's code attribute and text content. The static maps translate both ways between the ten
 * lowercase code strings and the enum values: unmapped strings become UNKNOWN, and unmapped types
 * become empty text. Parcels carry the code as its string and then the name, and CREATOR rebuilds
 * the code through the same map. Only the code takes part in equals and hashCode.
 */
package ru.velmevik.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import org.w3c.dom.Node;

public class RJType implements Parcelable {
  private static final String CODE_NAME = "code";
	public static final String BADROAD = "badroad";
	public static final String HOLEONROAD = "holeonroad";
	public static final String HATCH = "hatch";
	public static final String CROSSING = "crossing";
	public static final String NOMARKING = "nomarking";
	public static final String RAILS = "rails";
	public static final String POLICEMAN = "policeman";
	public static final String FENCE = "fence";
	public static final String HOLEINYARD = "holeinyard";
	public static final String LIGHT = "light";

  private RJDefectType code;
  private String name;

    /**
     * Defaults to UNKNOWN and an empty name; CREATOR starts from this and overwrites both.
     */
    public RJType() {
      code = RJDefectType.UNKNOWN;
      name = "";
    }

    public RJType(RJDefectType aCode, String aName) {
        this.code = aCode;
        this.name = aName;
    }

    public RJType(Node node) {
      // Without a code attribute, code stays null, not UNKNOWN as in the no-argument constructor.
      if (node.getAttributes() != null && node.getAttributes().getNamedItem(CODE_NAME) != null) {
            code = stringToDefectType(node.getAttributes().getNamedItem(CODE_NAME).getNodeValue());
        }

      // Takes only the first child's value: text "Pothole" gives that name, and an element with no
      // children gives empty text.
      name = (node.getFirstChild() == null) ? "" : node.getFirstChild().getNodeValue();
    }

  public RJDefectType getCode() {
    return code;
  }

  public String getName() {
    return name;
  }

  public void setCode(RJDefectType aCode) {
        this.code = aCode;
    }

  public void setName(String aName) {
        this.name = aName;
    }

	private static final HashMap<String, RJDefectType> string_to_type_map = new HashMap<String, RJDefectType>() {{
		put(BADROAD, RJDefectType.BADROAD);
		put(HOLEONROAD, RJDefectType.HOLEONROAD);
		put(HATCH, RJDefectType.HATCH);
		put(CROSSING, RJDefectType.CROSSING);
		put(NOMARKING, RJDefectType.NOMARKING);
		put(RAILS, RJDefectType.RAILS);
		put(POLICEMAN, RJDefectType.POLICEMAN);
		put(FENCE, RJDefectType.FENCE);
		put(HOLEINYARD, RJDefectType.HOLEINYARD);
		put(LIGHT, RJDefectType.LIGHT);
	}};

	private static final HashMap<RJDefectType, String> type_to_string_map = new HashMap<RJDefectType, String>() {{
		put(RJDefectType.BADROAD, BADROAD);
		put(RJDefectType.HOLEONROAD, HOLEONROAD);
		put(RJDefectType.HATCH, HATCH);
		put(RJDefectType.CROSSING, CROSSING);
		put(RJDefectType.NOMARKING, NOMARKING);
		put(RJDefectType.RAILS, RAILS);
		put(RJDefectType.POLICEMAN, POLICEMAN);
		put(RJDefectType.FENCE, FENCE);
		put(RJDefectType.HOLEINYARD, HOLEINYARD);
		put(RJDefectType.LIGHT, LIGHT);
	}};
	
	public static String defectTypeToString(RJDefectType type) {
		// For RJDefectType.HATCH this returns "hatch"; UNKNOWN or null return empty text.
		return type_to_string_map.containsKey(type) ? type_to_string_map.get(type) : ""; 
	}
	
	public static RJDefectType stringToDefectType(String type) {
		// Matching is exact and case-sensitive: "light" gives LIGHT, while "Light" gives UNKNOWN.
		return string_to_type_map.containsKey(type) ? string_to_type_map.get(type) : RJDefectType.UNKNOWN; 
	}

  @Override
  public String toString() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    RJType rjType = (RJType) o;

    // The name is ignored, so types that share a code but differ in name are equal and share a
    // hash.
    if (code != rjType.code)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = code != null ? code.hashCode() : 0;
    return result;
  }

  public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
      // The field order here must match CREATOR, which reads the code string first and the name
      // second.
      dest.writeString(defectTypeToString(this.code));
        dest.writeString(this.name);
    }

    public static final Parcelable.Creator<RJType> CREATOR = new Parcelable.Creator<RJType>() {
        public RJType createFromParcel(Parcel p) {
          RJType t = new RJType();
          String code = p.readString();
          // A null or empty code string from the parcel maps back to UNKNOWN.
          t.setCode(RJType.stringToDefectType(code));
          t.setName(p.readString());
            return t;
        }

        public RJType[] newArray(int size) {
            return new RJType[size];
        }
    };
}
