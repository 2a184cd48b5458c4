/*
 * Builds an authenticated POST to "my/{id}/update" that edits a user's defect: its address,
 * coordinates, comment, type, files to delete and new photos. The two constructors differ only in
 * how the coordinates arrive. buildRequestParameters emits the credentials first, then each field
 * that is set, then one file parameter per photo.
 */
package ru.velmevik.android.api.methods.useraction;

import android.text.TextUtils;

import java.util.List;

import ru.velmevik.android.RJApp;
import ru.velmevik.android.api.RJDefectType;
import ru.velmevik.android.api.RJRequest;
import ru.velmevik.android.api.RJRequestType;
import ru.velmevik.android.api.RJType;
import ru.velmevik.android.api.model.RJRequestParameter;
import ru.velmevik.android.api.model.RJRequestParameterType;

public class UpdateDefectRequest extends RJRequest<UpdateDefectResponse> {
	private static final String LOGIN_NAME = "login";
	private static final String PASSWORDHASH_NAME = "passwordhash";
	private static final String COMMENT_NAME = "comment";
	private static final String TYPE_NAME = "type";
	private static final String ADDRESS_NAME = "address";	
	private static final String LATITUDE_NAME = "latitude";
	private static final String LONGITUDE_NAME = "longitude";
	private static final String DELETEFILES_NAME = "deletefiles";
	
	/**
	 * filesToDelete is sent as one string; this class neither splits nor checks it.
	 */
	private String defectId, address, latitude, longitude, comment, filesToDelete;
	private RJDefectType type;
	private List<FileDescription> photos;

	public UpdateDefectRequest(String defectId, String address, String latitude, String longitude, String comment, RJDefectType type, String filesToDelete, List<FileDescription> photosToAdd) {
		super(UpdateDefectResponse.class);
		this.defectId = defectId;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
		this.comment = comment;
		this.type = type;
		this.filesToDelete = filesToDelete;
		this.photos = photosToAdd;
	}
	
	/**
	 * Double.toString turns 55.75 into "55.75", but very small values such as 0.0001 become
	 * "1.0E-4".
	 */
	public UpdateDefectRequest(String defectId, String address, double latitude, double longitude, String comment, RJDefectType type, String filesToDelete, List<FileDescription> photosToAdd) {
		super(UpdateDefectResponse.class);
		this.defectId = defectId;
		this.address = address;
		this.latitude = Double.toString(latitude);
		this.longitude = Double.toString(longitude);
		this.comment = comment;
		this.type = type;
		this.filesToDelete = filesToDelete;
		this.photos = photosToAdd;
	}	
	@Override
	public String buildRequestUrl() {
		// defectId appears only in this path, never in the body.
		return "my/" + defectId + "/update";
	}

	@Override
	public RJRequestType getRequestType() {
		return RJRequestType.REQUEST_POST;
	}

	@Override
	public void buildRequestParameters(List<RJRequestParameter> parameters) {
		String value;
        
		value = RJApp.getClient().getLogin();
        if (TextUtils.isEmpty(value) == false)
        	parameters.add(new RJRequestParameter(LOGIN_NAME, value));
		
        value = RJApp.getClient().getPasswordHash();
        if (TextUtils.isEmpty(value) == false)
        	parameters.add(new RJRequestParameter(PASSWORDHASH_NAME, value));
        
        if (TextUtils.isEmpty(address) == false)
        	parameters.add(new RJRequestParameter(ADDRESS_NAME, address));
        
        // Latitude and longitude are checked separately, so one can be sent without the other.
        if (TextUtils.isEmpty(latitude) == false)
        	parameters.add(new RJRequestParameter(LATITUDE_NAME, latitude));
        
        if (TextUtils.isEmpty(longitude) == false)
        	parameters.add(new RJRequestParameter(LONGITUDE_NAME, longitude));        
        
        if (TextUtils.isEmpty(comment) == false)
        	parameters.add(new RJRequestParameter(COMMENT_NAME, comment));
        
        // The type is sent only when it is not UNKNOWN, using the name that
        // RJType.defectTypeToString gives.
        if (type != RJDefectType.UNKNOWN)
            parameters.add(new RJRequestParameter(TYPE_NAME, RJType.defectTypeToString(type)));
        
        if (TextUtils.isEmpty(filesToDelete) == false)
        	parameters.add(new RJRequestParameter(DELETEFILES_NAME, filesToDelete));
        
        // A null photo list adds nothing. Otherwise each entry becomes a FILE parameter with its
        // own field name, file name and MIME type, added in list order after all the text fields.
        if (photos != null) {
        	for (FileDescription photo : photos) {
        		parameters.add(new RJRequestParameter(photo.getName(), photo.getFileName(), RJRequestParameterType.FILE, photo.getMime()));
        	}
        }
	}

}
