/*
 * Describes the logout call: a GET to the exit method with no parameters, whose reply is parsed by
 * LogoutResponse.
 */
package ru.velmevik.android.api.methods.authorization;

import java.util.List;

import ru.velmevik.android.api.RJRequest;
import ru.velmevik.android.api.RJRequestType;
import ru.velmevik.android.api.model.RJRequestParameter;

public class LogoutRequest extends RJRequest<LogoutResponse> {

    public LogoutRequest() {
        super(LogoutResponse.class);
    }

    @Override
    public String buildRequestUrl() {
        return "exit";
    }

    @Override
    public RJRequestType getRequestType() {
        return RJRequestType.REQUEST_GET;
    }

    /**
     * Adds nothing, leaving the list the base class passes in unchanged.
     */
    @Override
    public void buildRequestParameters(List<RJRequestParameter> params) {}
}
