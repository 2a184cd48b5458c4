/*
 * Builds the POST request at my/<defectId>/pdf_gibdd. It sends the to, from, postal address,
 * defect address and signature fields together with the client's login and password hash. Unlike
 * the other requests here, it also reports an output file name through getRequestOutputFileName.
 * Each text field becomes a parameter only when it is non-null and non-empty.
 */
package ru.velmevik.android.api.methods.useraction;

import android.text.TextUtils;

import java.util.List;

import ru.velmevik.android.RJApp;
import ru.velmevik.android.api.RJRequest;
import ru.velmevik.android.api.RJRequestType;
import ru.velmevik.android.api.model.RJRequestParameter;

public class GetGIBDDPdfRequest extends RJRequest<GetGIBDDPdfResponse> {

	private final static String LOGIN_NAME = "login";
	private final static String PASSWORDHASH_NAME = "passwordhash";
	private final static String TO_NAME = "to";
	private final static String FROM_NAME = "from";
	private final static String POST_ADDRESS_NAME = "postaddress";
	/**
	 * The defect address is sent under the name holeaddress.
	 */
	private final static String DEFECT_ADDRESS_NAME = "holeaddress";
	private final static String SIGNATURE_NAME = "signature";
	
	private String defectId;
	private String to;
	private String from;
	private String postAddress;
	private String defectAddress;
	private String signature;
	/**
	 * Returned by getRequestOutputFileName; it is never sent as a parameter.
	 */
	private String outputFileName;
	
	public GetGIBDDPdfRequest(String defectId,
							  String to,
							  String from,
							  String postAddress,
							  String defectAddress,
							  String signature,
							  String outputFileName) {
		
		super(GetGIBDDPdfResponse.class);
	
		this.defectId = defectId;
		this.to = to;
		this.from = from;
		this.postAddress = postAddress;
		this.defectAddress = defectAddress;
		this.signature = signature;
		this.outputFileName = outputFileName;
		
	}
	
	@Override
	public String buildRequestUrl() {
		return "my/" + defectId + "/pdf_gibdd";
	}

	@Override
	public String getRequestOutputFileName() {
		return outputFileName;
	}
	
	@Override
	public RJRequestType getRequestType() {
		return RJRequestType.REQUEST_POST;
	}

	@Override
	public void buildRequestParameters(final List<RJRequestParameter> params) {
		
		// Parameters are appended in the order login, password hash, to, from, postaddress,
		// holeaddress, signature. A blank field is skipped without affecting the others.
		String value = RJApp.getClient().getLogin();
		if (!TextUtils.isEmpty(value)) {
			params.add(new RJRequestParameter(LOGIN_NAME, value));
		}
		value = RJApp.getClient().getPasswordHash();
		if (!TextUtils.isEmpty(value)) {
			params.add(new RJRequestParameter(PASSWORDHASH_NAME, value));
		}		
		if (!TextUtils.isEmpty(to)) {
			params.add(new RJRequestParameter(TO_NAME, to));
		}		
		if (!TextUtils.isEmpty(from)) {
			params.add(new RJRequestParameter(FROM_NAME, from));
		}		
		if (!TextUtils.isEmpty(postAddress)) {
			params.add(new RJRequestParameter(POST_ADDRESS_NAME, postAddress));
		}		
		if (!TextUtils.isEmpty(defectAddress)) {
			params.add(new RJRequestParameter(DEFECT_ADDRESS_NAME, defectAddress));
		}		
		if (!TextUtils.isEmpty(signature)) {
			params.add(new RJRequestParameter(SIGNATURE_NAME, signature));
		}		
		
	}

	
}
