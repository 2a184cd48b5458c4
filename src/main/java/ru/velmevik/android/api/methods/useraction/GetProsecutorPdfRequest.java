/*
 * Builds an authenticated POST that asks the server for a prosecutor PDF for one defect, and names
 * the local file the result is meant for. The constructor stores every value and the URL embeds
 * the defect id. buildRequestParameters sends the client's login and password hash first, then
 * whichever form fields are non-empty.
 */
package ru.velmevik.android.api.methods.useraction;

import android.text.TextUtils;

import java.util.List;

import ru.velmevik.android.RJApp;
import ru.velmevik.android.api.RJRequest;
import ru.velmevik.android.api.RJRequestType;
import ru.velmevik.android.api.model.RJRequestParameter;

public class GetProsecutorPdfRequest extends RJRequest<GetProsecutorPdfResponse> {

    private static final String LOGIN_NAME = "login";
    private static final String PASSWORDHASH_NAME = "passwordhash";
    private static final String FROM_NAME = "from";
    private static final String POST_ADDRESS_NAME = "postaddress";
    private static final String DEFECT_ADDRESS_NAME = "holeaddress";
    private static final String SIGNATURE_NAME = "signature";
    private static final String GIBDD_NAME = "gibdd";
    private static final String GIBDDRE_NAME = "gibddre";

    /**
     * Used only in the URL path, never as a form parameter.
     */
    private String defectId;
    private String outputFileName;
    private String from;
    private String postAddress;
    private String defectAddress;
    private String signature;
    private String gibdd;
    private String gibddre;

	public GetProsecutorPdfRequest(String defectId, String from, String postAddress, String defectAddress, String signature,
                                   String gibdd, String gibddre, String outputFileName) {
		super(GetProsecutorPdfResponse.class);
		this.defectId = defectId;
        this.from = from;
        this.postAddress = postAddress;
        this.defectAddress = defectAddress;
		this.signature = signature;
        this.gibdd = gibdd;
        this.gibddre = gibddre;
        this.outputFileName = outputFileName;
	}

	@Override
	public String buildRequestUrl() {
		// With defectId "17" the path is "my/17/pdf_prosecutor".
		return "my/" + defectId + "/pdf_prosecutor";
	}

    @Override
    public String getRequestOutputFileName() {
        // Returns the name given to the constructor unchanged, which can be null.
        return outputFileName;
    }

    @Override
	public RJRequestType getRequestType() {
		return RJRequestType.REQUEST_POST;
	}

    @Override
	public void buildRequestParameters(List<RJRequestParameter> parameters) {
		// Credentials are read from the shared client each time parameters are built, not when the
		// request is constructed, so a later login change is picked up.
		String value = RJApp.getClient().getLogin();
        if (TextUtils.isEmpty(value) == false)
        	parameters.add(new RJRequestParameter(LOGIN_NAME, value));

        value = RJApp.getClient().getPasswordHash();
        if (TextUtils.isEmpty(value) == false)
            parameters.add(new RJRequestParameter(PASSWORDHASH_NAME, value));

        // TextUtils.isEmpty treats null and "" alike, so an unset optional field is left out
        // rather than sent blank; the fields that remain keep this fixed order.
        if (TextUtils.isEmpty(from) == false)
            parameters.add(new RJRequestParameter(FROM_NAME, from));

        if (TextUtils.isEmpty(postAddress) == false)
            parameters.add(new RJRequestParameter(POST_ADDRESS_NAME, postAddress));

        if (TextUtils.isEmpty(defectAddress) == false)
            parameters.add(new RJRequestParameter(DEFECT_ADDRESS_NAME, defectAddress));

        if (TextUtils.isEmpty(signature) == false)
            parameters.add(new RJRequestParameter(SIGNATURE_NAME, signature));

        if (TextUtils.isEmpty(gibdd) == false)
            parameters.add(new RJRequestParameter(GIBDD_NAME, gibdd));

        if (TextUtils.isEmpty(gibddre) == false)
            parameters.add(new RJRequestParameter(GIBDDRE_NAME, gibddre));
	}

}
