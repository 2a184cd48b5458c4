/*
 * Fetches the defect list that belongs to the client's login by POSTing to "my". The client's
 * login and password hash go ahead of the filter and paging parameters that the base class
 * contributes.
 */
package ru.velmevik.android.api.methods.useraction;

import android.text.TextUtils;

import java.util.List;

import ru.velmevik.android.RJApp;
import ru.velmevik.android.api.RJDefectStatus;
import ru.velmevik.android.api.RJDefectType;
import ru.velmevik.android.api.RJRequestType;
import ru.velmevik.android.api.methods.AbstractDefectListRequest;
import ru.velmevik.android.api.model.RJRequestParameter;

public class GetUserDefectListRequest extends AbstractDefectListRequest {

	private static final String LOGIN_NAME = "login";
	private static final String PASSWORDHASH_NAME = "passwordhash";

	
		
	/**
	 * Passes every filter and paging value straight to the base class.
	 */
	public GetUserDefectListRequest (String filterRfSubjectId, String filterCity, RJDefectStatus filterStatus, RJDefectType filterType, int limit, int offset, int page) {
		super (filterRfSubjectId, filterCity, filterStatus, filterType, limit, offset, page);
	}
	
	/**
	 * Filters only by status and page, leaving the other filters to whatever the base class sets.
	 */
	public GetUserDefectListRequest (RJDefectStatus filterStatus, int page) {
		super (filterStatus, page);
	}
	

	@Override
	public String buildRequestUrl() {
		return "my";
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
        // Called last, so the credentials come before the base class's filter parameters in the
        // list.
        super.buildRequestParameters(parameters);		
	}
	
}
