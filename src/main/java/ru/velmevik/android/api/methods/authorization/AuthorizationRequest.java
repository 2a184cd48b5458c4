/*
 * Builds the POST request sent to the authorize method, carrying the user's login and plain
 * password as form parameters. The reply is parsed into AuthorizationResponse, whose class is
 * handed to the base constructor.
 */
package ru.velmevik.android.api.methods.authorization;

import android.text.TextUtils;

import java.util.List;

import ru.velmevik.android.api.RJRequest;
import ru.velmevik.android.api.RJRequestType;
import ru.velmevik.android.api.model.RJRequestParameter;

public class AuthorizationRequest extends RJRequest<AuthorizationResponse> {

    private static final String LOGIN_NAME = "login";

    private static final String PASSWORD_NAME = "password";

    /**
     * Логин пользователя
     */
    private String login;

    /**
     * Пароль
     */
    private String password;

    public AuthorizationRequest(String login, String password) {
        super(AuthorizationResponse.class);
        this.login = login;
        this.password = password;
    }

    @Override
    public String buildRequestUrl() {
        return "authorize";
    }

    @Override
    public RJRequestType getRequestType() {
        return RJRequestType.REQUEST_POST;
    }

    @Override
    public void buildRequestParameters(List<RJRequestParameter> params) {
        // TextUtils.isEmpty is true for both null and "", so a missing login or password is left
        // out of the parameters rather than sent blank; a value of only spaces is still sent.
        if (!TextUtils.isEmpty(login)) {
            params.add(new RJRequestParameter(LOGIN_NAME, login));
        }
        if (!(TextUtils.isEmpty(password))) {
            params.add(new RJRequestParameter(PASSWORD_NAME, password));
        }
    }
}
