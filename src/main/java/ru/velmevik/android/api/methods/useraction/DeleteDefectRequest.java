/*
 * Builds the POST request at path my/<defectId>/delete that deletes one defect. It sends only the
 * client's login and password hash, leaving out each one that is null or empty.
 */
package ru.velmevik.android.api.methods.useraction;

import android.text.TextUtils;

import java.util.List;

import ru.velmevik.android.RJApp;
import ru.velmevik.android.api.RJRequest;
import ru.velmevik.android.api.RJRequestType;
import ru.velmevik.android.api.model.RJRequestParameter;

public class DeleteDefectRequest extends RJRequest<DeleteDefectResponse> {

	private final static String LOGIN_NAME = "login";
	private final static String PASSWORDHASH_NAME = "passwordhash";
		
	private String defectId;
	
	public DeleteDefectRequest(String defectId) {
		super(DeleteDefectResponse.class);
		this.defectId = defectId;
	}

	@Override
	public String buildRequestUrl() {
		return "my/" + defectId + "/delete";
	}

	@Override
	public RJRequestType getRequestType() {
		return RJRequestType.REQUEST_POST;	
	}
	
	@Override
	public void buildRequestParameters(final List<RJRequestParameter> params) {
		
		// Credentials are read from the shared client when parameters are built, so a login change
		// made after construction is picked up.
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
