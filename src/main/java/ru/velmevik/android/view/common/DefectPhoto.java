/*
 * Describes one photo file on the device, with the latitude and longitude read once from its EXIF
 * at construction. It passes between activities as a Parcelable: the parcel carries path, lat and
 * lon in that order, and the creator reads them back without opening the file. getName and getType
 * give the part name and MIME type used for the upload.
 */
package ru.velmevik.android.view.common;

import android.media.ExifInterface;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.net.URLConnection;

/**
 * A local photo of a defect: its file, and the position its EXIF GPS tags give (0 without them).
 */
public class DefectPhoto implements Parcelable {

	private String path;

	private float lat;

	private float lon;

	public DefectPhoto(String path, ExifInterface exifInterface) {
		this.path = path;
		float[] latLong = new float[2];
		// getLatLong fills the array and returns false when the tags are absent; in that case both
		// coordinates stay at 0.
		if (exifInterface != null && exifInterface.getLatLong(latLong)) {
			lat = latLong[0];
			lon = latLong[1];
		}
	}

	public float getLat() {
		return lat;
	}

	public float getLon() {
		return lon;
	}

	public String getPath() {
		return path;
	}

	/**
	 * The part name the file is posted under: its file name, so that photos of one defect differ.
	 */
	public String getName() {
		return new File(path).getName();
	}

	/**
	 * The MIME type guessed from the file name, JPEG when the name tells nothing.
	 */
	public String getType() {
		String type = URLConnection.guessContentTypeFromName(getName());
		// For example, IMG_1.png gives image/png, while a name with an unknown extension falls
		// back to image/jpeg.
		return type != null ? type : "image/jpeg";
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in CREATOR.
		dest.writeString(path);
		dest.writeFloat(lat);
		dest.writeFloat(lon);
	}

	public static final Parcelable.Creator<DefectPhoto> CREATOR = new Parcelable.Creator<DefectPhoto>() {
		public DefectPhoto createFromParcel(Parcel p) {
			// Passing null skips EXIF reading, so the coordinates are restored from the parcel
			// instead.
			DefectPhoto photo = new DefectPhoto(p.readString(), null);
			photo.lat = p.readFloat();
			photo.lon = p.readFloat();
			return photo;
		}

		public DefectPhoto[] newArray(int size) {
			return new DefectPhoto[size];
		}
	};
}
