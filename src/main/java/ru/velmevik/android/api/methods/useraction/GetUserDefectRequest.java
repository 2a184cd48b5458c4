/*
 * Fetches one defect from the user's own list. The URL carries the id, and the POST body holds the
 * client's credentials followed by the base class's parameters.
 */
package ru.velmevik.android.api.methods.useraction;

import android.text.TextUtils;

import java.util.List;

import ru.velmevik.android.RJApp;
import ru.velmevik.android.api.RJRequestType;
import ru.velmevik.android.api.methods.AbstractDefectRequest;
import ru.velmevik.android.api.model.RJRequestParameter;

public class GetUserDefectRequest extends AbstractDefectRequest {
	private static final String LOGIN_NAME = "login";
	private static final String PASSWORDHASH_NAME = "passwordhash";
	

	public GetUserDefectRequest(String defectId) {
		super(defectId);
	}
	@Override
	public String buildRequestUrl() {
		// For id "42" the path is "my/42".
		return "my/"+super.getDefectId();
	}	

	@Override
	public RJRequestType getRequestType() {
		return RJRequestType.REQUEST_POST;
	}

	@Override
	public void buildRequestParameters(List<RJRequestParameter> parameters) {
		String value = RJApp.getClient().getLogin();
        if (TextUtils.isEmpty(value) == false)
        	parameters.add(new RJRequestParameter(LOGIN_NAME, value));
		
        value = RJApp.getClient().getPasswordHash();
        if (TextUtils.isEmpty(value) == false)
        	parameters.add(new RJRequestParameter(PASSWORDHASH_NAME, value));		
        // Runs after the credentials, so login and password hash sit first in the list.
        super.buildRequestParameters(parameters);
	}

}
