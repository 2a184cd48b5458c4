/*
 * Holds the fields of a defect being created or edited: coordinates, address, comment, type, state
 * and attached photos. The photo list starts empty and is handed out and replaced by reference, so
 * callers change the same list.
 */
package ru.velmevik.android.view.common;

import java.util.ArrayList;
import java.util.List;

import ru.velmevik.android.api.RJDefect;
import ru.velmevik.android.api.RJState;
import ru.velmevik.android.api.RJType;

public class NewDefect {

	private float lat;

	private float lon;

	private String address;

	private String comment;

	private List<DefectPhoto> photos = new ArrayList<DefectPhoto>();

	private RJType type;

	private RJState state;

	public NewDefect() {

	}

	/**
	 * Needs numeric latitude and longitude strings, since Float.parseFloat throws on anything
	 * else, and a non-null address object. Photos are not copied and stay empty.
	 */
	public NewDefect(RJDefect defect) {
		lat = Float.parseFloat(defect.getLatitude());
		lon = Float.parseFloat(defect.getLongitude());
		address = defect.getAddress().getAddress();
		comment = defect.getCommentFresh();

		// Code and description are paired into a new RJType; the state is paired the same way
		// below.
		type = new RJType(defect.getDefectType(), defect.getDefectTypeDescription());

		state = new RJState(defect.getStatus(), defect.getStatusDescription());
	}

	public float getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public float getLon() {
		return lon;
	}

	public void setLon(float lon) {
		this.lon = lon;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public List<DefectPhoto> getPhotos() {
		return photos;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	private int getPhotosCount() {
		return photos.size();
	}

	public RJType getType() {
		return type;
	}

	public void setType(RJType type) {
		this.type = type;
	}

	public void setPhotos(List<DefectPhoto> photos) {
		// Keeps the caller's list itself, so later addPhoto calls add to that list.
		this.photos = photos;
	}

	public boolean hasPhotos() {
		// Throws if setPhotos was given null.
		return !photos.isEmpty();
	}

	public void addPhoto(DefectPhoto defectPhoto) {
		photos.add(defectPhoto);
	}

	public RJState getState() {
		return state;
	}

	public void setState(RJState state) {
		this.state = state;
	}


}
