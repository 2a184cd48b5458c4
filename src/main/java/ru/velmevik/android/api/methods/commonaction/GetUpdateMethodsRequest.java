/*
 * Requests the getupdatemethods method by GET with no parameters. Its reply is handled by
 * GetUpdateMethodsResponse, which lives in the parent methods package rather than in commonaction.
 */
package ru.velmevik.android.api.methods.commonaction;

import java.util.List;

import ru.velmevik.android.api.RJRequest;
import ru.velmevik.android.api.RJRequestType;
import ru.velmevik.android.api.methods.GetUpdateMethodsResponse;
import ru.velmevik.android.api.model.RJRequestParameter;

public class GetUpdateMethodsRequest extends RJRequest<GetUpdateMethodsResponse> {
    public GetUpdateMethodsRequest() { super(GetUpdateMethodsResponse.class); }

    @Override
    public String buildRequestUrl() {
        return "getupdatemethods";
    }

    @Override
    public RJRequestType getRequestType() {
        return RJRequestType.REQUEST_GET;
    }

    /**
     * No parameters are added, so the list passed in stays as it was.
     */
    @Override
    public void buildRequestParameters(List<RJRequestParameter> params) {

    }
}
