/*
 * Builds the POST request at path add that reports a new defect. It sends the client's login and
 * password hash, the address, coordinates, comment, defect type and any photos as parameters. The
 * two constructors take coordinates either as ready strings or as doubles converted to text. All
 * values are stored and only turned into parameters when buildRequestParameters runs. Each text
 * value is skipped when null or empty, so a caller can leave out whatever it does not know.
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

public class AddDefectRequest extends RJRequest<AddDefectResponse> {

	private final static String LOGIN_NAME = "login";
	private final static String PASSWORDHASH_NAME = "passwordhash";
	private final static String COMMENT_NAME = "comment";
	private final static String ADDRESS_NAME = "address";
	private final static String LATITUDE_NAME = "latitude";
	private final static String LONGITUDE_NAME = "longitude";
	private final static String TYPE_NAME = "type";
	
	private String address;
	
	/**
	 * Coordinates are kept as text so both constructors share one parameter path; an empty string
	 * leaves the parameter out.
	 */
	private String latitude;
	private String longitude;
	
	/**
	 * UNKNOWN means no type parameter is sent.
	 */
	private RJDefectType type;
	private String comment;
	
	private List<FileDescription> photos;
	
	public AddDefectRequest(final String address, 
			 				final String latitude, 
			 				final String longitude,
			 				final String comment, 
			 				final RJDefectType type, 
			 				final List<FileDescription> photos) {
		super(AddDefectResponse.class);
		
		this.address = address;
		
		this.latitude = latitude;
		this.longitude = longitude;
		
		this.comment = comment;
		this.type = type;
		this.photos = photos;
		
	}

	public AddDefectRequest(final String address, 
			 				final double latitude, 
			 				final double longitude,
			 				final String comment, 
			 				final RJDefectType type, 
			 				final List<FileDescription> photos) {
		super(AddDefectResponse.class);
		
		this.address = address;
		
		// Double.toString gives "55.75" for 55.75 but switches to exponent form below 0.001 in
		// magnitude, so 0.0001 becomes "1.0E-4".
		this.latitude = Double.toString(latitude);
		this.longitude = Double.toString(longitude);
		
		this.comment = comment;
		this.type = type;
		this.photos = photos;
		
	}
	
	
	@Override
	public String buildRequestUrl() {
		return "add";
	}

	@Override
	public RJRequestType getRequestType() {
		return RJRequestType.REQUEST_POST;	
	}
	
	@Override
	public void buildRequestParameters(final List<RJRequestParameter> params) {
		
		// Parameters are appended in a fixed order: login, password hash, address, latitude,
		// longitude, comment, type, then photos.
		String value = RJApp.getClient().getLogin();
		if (!TextUtils.isEmpty(value)) {
			params.add(new RJRequestParameter(LOGIN_NAME, value));
		}
	
		value = RJApp.getClient().getPasswordHash();
		if (!TextUtils.isEmpty(value)) {
			params.add(new RJRequestParameter(PASSWORDHASH_NAME, value));
		}
		if (!TextUtils.isEmpty(address)) {
			params.add(new RJRequestParameter(ADDRESS_NAME, address));
		}
		if (!TextUtils.isEmpty(latitude)) {
			params.add(new RJRequestParameter(LATITUDE_NAME, latitude));
		}
		if (!TextUtils.isEmpty(longitude)) {
			params.add(new RJRequestParameter(LONGITUDE_NAME, longitude));
		}
		
		if (!TextUtils.isEmpty(comment)) {
			params.add(new RJRequestParameter(COMMENT_NAME, comment));
		}
		// RJType.defectTypeToString turns the enum into its wire text; UNKNOWN is skipped rather
		// than converted.
		if (type != RJDefectType.UNKNOWN) {
			params.add(new RJRequestParameter(TYPE_NAME, RJType.defectTypeToString(type)));
		}
		
		// Each photo is added as a FILE parameter with its own name, file name and MIME type.
		if (photos != null) {	
			for (FileDescription photo : photos) {
				params.add(new RJRequestParameter(photo.getName(), 
												  photo.getFileName(), 
												  RJRequestParameterType.FILE,
												  photo.getMime()));
			}
		}
		
	}
	
}
