/*
 * Builds the POST request at path geocode, which sends the client's login and password hash plus
 * one geocode string. The string is either passed in directly or built from a float coordinate
 * pair.
 */
package ru.velmevik.android.api.methods.useraction;

import android.text.TextUtils;

import java.util.List;

import ru.velmevik.android.RJApp;
import ru.velmevik.android.api.RJRequest;
import ru.velmevik.android.api.RJRequestType;
import ru.velmevik.android.api.model.RJRequestParameter;

public class GeocodeRequest extends RJRequest<GeocodeResponse> {

	private final static String LOGIN_NAME = "login";
	private final static String PASSWORDHASH_NAME = "passwordhash";
	private final static String GEOCODE_NAME = "geocode";
	
	private String geocode;
	
	public GeocodeRequest(final String geocode) {
		
		super(GeocodeResponse.class);
		this.geocode = geocode;

	}
	
	public GeocodeRequest(final float latitude, final float longitude) {
		
		super(GeocodeResponse.class);
		// Longitude comes first: latitude 55.75 and longitude 37.62 produce "37.62,55.75".
		this.geocode = Float.toString(longitude) + "," + Float.toString(latitude);

	}
	
	@Override
	public String buildRequestUrl() {
		return "geocode";
	}

	@Override
	public RJRequestType getRequestType() {
		return RJRequestType.REQUEST_POST;
	}

	@Override
	public void buildRequestParameters(final List<RJRequestParameter> params) {
		
		String value = RJApp.getClient().getLogin();
		if (!TextUtils.isEmpty(value)) {
			params.add(new RJRequestParameter(LOGIN_NAME, value));
		}
		value = RJApp.getClient().getPasswordHash();
		if (!TextUtils.isEmpty(value)) {
			params.add(new RJRequestParameter(PASSWORDHASH_NAME, value));
		}
		// A null or empty geocode leaves the parameter out, so the request then carries only
		// credentials.
		if (!TextUtils.isEmpty(geocode)) {
			params.add(new RJRequestParameter(GEOCODE_NAME, geocode));
		}
	
	}

	
}
