/*
 * Builds the POST requests that change one defect's state. The path has the form
 * my/<defectId>/<method>. The parameters carry the client's login and password hash, plus an
 * optional comment and optional photo uploads. The three constructors differ only in what they
 * preset: comment defaults to an empty string and photos to null, and either default leaves the
 * matching parameters out.
 */
package ru.velmevik.android.api.methods.useraction;

import android.text.TextUtils;

import java.util.List;

import ru.velmevik.android.RJApp;
import ru.velmevik.android.api.RJRequest;
import ru.velmevik.android.api.RJRequestType;
import ru.velmevik.android.api.model.RJRequestParameter;
import ru.velmevik.android.api.model.RJRequestParameterType;

abstract public class AbstractUpdateDefectStateRequest extends RJRequest<UpdateDefectStateResponse> {

	private final static String LOGIN_NAME = "login";
	private final static String PASSWORDHASH_NAME = "passwordhash";
	private final static String COMMENT_NAME = "comment";

	
	/**
	 * Final path segment of the URL, placed after the defect id.
	 */
	private String method;
	private String defectId;
	private String comment;
	private List<FileDescription> photos;
	
	public AbstractUpdateDefectStateRequest(String method, String defectId) {

		super(UpdateDefectStateResponse.class);

		this.method = method;
		this.defectId = defectId;
		
		this.comment = "";
		this.photos = null;

	}

	public AbstractUpdateDefectStateRequest(String method, String defectId, String comment) {

		super(UpdateDefectStateResponse.class);

		this.method = method;
		this.defectId = defectId;

		this.comment = comment;
		this.photos = null;
		
	}

	public AbstractUpdateDefectStateRequest(String method, String defectId, String comment,
			List<FileDescription> photosToAdd) {
		
		super(UpdateDefectStateResponse.class);

		this.method = method;
		this.defectId = defectId;

		this.comment = comment;
		this.photos = photosToAdd;
		
	}
	

	@Override
	public String buildRequestUrl() {
		// With defectId "15" and method "abc" this yields "my/15/abc"; a null id becomes the text
		// "null" through string concatenation.
		return "my/" + defectId + "/" + method;
	}

	@Override
	public RJRequestType getRequestType() {
		return RJRequestType.REQUEST_POST;
	}

	@Override
	public void buildRequestParameters(final List<RJRequestParameter> params) {

		// Credentials are read from the shared client when parameters are built, not at
		// construction. Each is sent only if it is non-null and non-empty.
		String value = RJApp.getClient().getLogin();
		if (!TextUtils.isEmpty(value)) {
			params.add(new RJRequestParameter(LOGIN_NAME, value));
		}
		value = RJApp.getClient().getPasswordHash();
		if (!TextUtils.isEmpty(value)) {
			params.add(new RJRequestParameter(PASSWORDHASH_NAME, value));
		}
		if (!TextUtils.isEmpty(comment)) {
			params.add(new RJRequestParameter(COMMENT_NAME, comment));
		}

		// Each photo becomes a FILE parameter carrying its own name, file name and MIME type. A
		// null list and an empty list both send no files.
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
