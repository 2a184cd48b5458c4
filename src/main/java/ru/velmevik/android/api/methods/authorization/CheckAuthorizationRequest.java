/*
 * Builds the POST request to checkauth, which sends a login together with a stored password hash,
 * such as the one AuthorizationResponse reads. The reply is parsed into
 * CheckAuthorizationResponse.
 */
package ru.velmevik.android.api.methods.authorization;

import android.text.TextUtils;

import java.util.List;

import ru.velmevik.android.api.RJRequest;
import ru.velmevik.android.api.RJRequestType;
import ru.velmevik.android.api.model.RJRequestParameter;

public class CheckAuthorizationRequest extends RJRequest<CheckAuthorizationResponse> {

    private static final String LOGIN_NAME = "login";

    private static final String PASSWORDHASH_NAME = "passwordhash";

    private String login;

    private String passwordHash;

    public CheckAuthorizationRequest(String login, String hash) {
        super(CheckAuthorizationResponse.class);
        this.login = login;
        this.passwordHash = hash;
    }

    @Override
    public String buildRequestUrl() {
        return "checkauth";
    }

    @Override
    public RJRequestType getRequestType() {
        return RJRequestType.REQUEST_POST;
    }

    @Override
    public void buildRequestParameters(List<RJRequestParameter> params) {
        // Null or empty values are skipped, so a call with an empty hash sends only the login, and
        // when both are missing the request has no parameters at all.
        if (!TextUtils.isEmpty(login)) {
            params.add(new RJRequestParameter(LOGIN_NAME, login));
        }
        if (!(TextUtils.isEmpty(passwordHash))) {
            params.add(new RJRequestParameter(PASSWORDHASH_NAME, passwordHash));
        }
    }
}
