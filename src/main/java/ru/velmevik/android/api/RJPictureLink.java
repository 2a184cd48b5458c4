/*
 * Persisted and parcelable record linking a defect id to one picture address of a given size type,
 * stored in the RJ_PICTURE_LINK table through the ORM annotations. writeToParcel and CREATOR must
 * stay in step: both handle defectId, pictureLink and type, then a one-element boolean array that
 * flags whether the nullable id follows as a long. Equality and hashing use defectId, pictureLink
 * and type but not id, so a stored link and an unsaved copy with the same fields compare equal.
 */
package ru.velmevik.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.umojo.orm.annotations.Column;
import com.umojo.orm.annotations.Entity;
import com.umojo.orm.annotations.Id;
import com.umojo.orm.annotations.Index;

@Entity(table = "RJ_PICTURE_LINK")
public class RJPictureLink implements Parcelable
{
  /**
   * These equal the column names declared on defectId and type.
   */
  public static final String DEFECT_ID = "DEFECT_ID";
  public static final String PICTURE_TYPE = "PICTURE_TYPE";

  /**
   * These are the values stored in type; the constructor and setType do not restrict type to these
   * three.
   */
  public static final int TYPE_SMALL = 1;
  public static final int TYPE_MEDIUM = 2;
  public static final int TYPE_LARGE = 3;

  @Column(name = "DEFECT_ID")
  @Index(name = "PICTURE_DEFECT_IDX")
  private String defectId;
  @Column(name = "PICTURE_LINK")
  private String pictureLink;
  @Column(name = "PICTURE_TYPE")
  @Index(name = "PICTURE_TYPE_IDX")
  private int type;

  @Column(name = "ID")
  @Id
  private Long id;

  public String getDefectId()
  {
    return defectId;
  }

  public void setDefectId(final String aDefectId)
  {
    defectId = aDefectId;
  }

  public String getPictureLink()
  {
    return pictureLink;
  }

  public void setPictureLink(final String aPictureLink)
  {
    pictureLink = aPictureLink;
  }

  public int describeContents()
  {
    return 0;
  }

  public static final Parcelable.Creator<RJPictureLink> CREATOR = new Parcelable.Creator<RJPictureLink>() {
        public RJPictureLink createFromParcel(Parcel p) {
            RJPictureLink item = new RJPictureLink();

            item.defectId = p.readString();
            item.pictureLink = p.readString();
          item.type = p.readInt();

          // The flag written by writeToParcel tells whether a long id follows; reading a long when
          // none was written would consume bytes that belong to whatever comes next in the parcel.
          boolean[] flags = new boolean[1];
            p.readBooleanArray(flags);
            if (flags[0]) {
                item.id = p.readLong();
            }

            return item;
        }

        public RJPictureLink[] newArray(int size) {
            return new RJPictureLink[size];
        }
    };

  public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.defectId);
        dest.writeString(this.pictureLink);
    dest.writeInt(this.type);

    // A null id writes only the false flag, so the record arrives with id still null.
    if (id != null) {
            dest.writeBooleanArray(new boolean[] {true});
            dest.writeLong(id);
        } else {
            dest.writeBooleanArray(new boolean[] {false});
        }

    }

  public RJPictureLink()
  {
  }

  public RJPictureLink(String defectId, String pictureLink, int type) {
        this.defectId = defectId;
        this.pictureLink = pictureLink;
    this.type = type;
    }

  public Long getId()
  {
    return id;
  }

  public void setId(Long id)
  {
    this.id = id;
  }

  public int getType()
  {
    return type;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    RJPictureLink that = (RJPictureLink) o;

    // id is left out here and in hashCode, which keeps the two consistent: equal links always
    // share a hash.
    if (type != that.type)
      return false;
    if (defectId != null ? !defectId.equals(that.defectId) : that.defectId != null)
      return false;
    if (pictureLink != null ? !pictureLink.equals(that.pictureLink) : that.pictureLink != null)
      return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    int result = defectId != null ? defectId.hashCode() : 0;
    result = 31 * result + (pictureLink != null ? pictureLink.hashCode() : 0);
    result = 31 * result + type;
    return result;
  }

  @Override
  public String toString()
  {
    // Returns the bare picture address, which may be null.
    return pictureLink;
  }
}
