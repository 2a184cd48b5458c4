/*
 * Builds the POST request at my/<defectId>/getupdatemethods, which sends only the client's login
 * and password hash. Its reply is bound to GetUpdateMethodsResponse from the parent package.
 */
package ru.velmevik.android.api.methods.useraction;

import android.text.TextUtils;

import java.util.List;

import ru.velmevik.android.RJApp;
import ru.velmevik.android.api.RJRequest;
import ru.velmevik.android.api.RJRequestType;
import ru.velmevik.android.api.methods.GetUpdateMethodsResponse;
import ru.velmevik.android.api.model.RJRequestParameter;

public class GetDefectUpdateMethodsRequest extends RJRequest<GetUpdateMethodsResponse> {

	private final static String LOGIN_NAME = "login";
	private final static String PASSWORDHASH_NAME = "passwordhash";
		
	private String defectId;
	
	public GetDefectUpdateMethodsRequest(String defectId) {
		
		super(GetUpdateMethodsResponse.class);
		
		this.defectId = defectId;
		
	}
	
	@Override
	public String buildRequestUrl() {
		// A null defectId yields the path my/null/getupdatemethods through string concatenation.
		return "my/" + defectId + "/getupdatemethods";
	}

	@Override
	public RJRequestType getRequestType() {
		return RJRequestType.REQUEST_POST;
	}

	@Override
	public void buildRequestParameters(final List<RJRequestParameter> params) {
		
		// Each credential is left out when it is null or empty.
		String value = RJApp.getClient().getLogin();
		if (!TextUtils.isEmpty(value)) {
			params.add(new RJRequestParameter(LOGIN_NAME, value));
		}
		value = RJApp.getClient().getPasswordHash();
		if (!TextUtils.isEmpty(value)) {
			params.add(new RJRequestParameter(PASSWORDHASH_NAME, value));
		}		
	
	}

	
}
