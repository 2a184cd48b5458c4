/*
 * Asks for the region list by GET through the getregions method with no parameters;
 * GetRegionsResponse turns the reply into id and name pairs.
 */
package ru.velmevik.android.api.methods.commonaction;

import java.util.List;

import ru.velmevik.android.api.RJRequest;
import ru.velmevik.android.api.RJRequestType;
import ru.velmevik.android.api.model.RJRequestParameter;

public class GetRegionsRequest extends RJRequest<GetRegionsResponse> {
    public GetRegionsRequest() { super(GetRegionsResponse.class); }

    @Override
    public String buildRequestUrl() {
        return "getregions";
    }

    @Override
    public RJRequestType getRequestType() {
        return RJRequestType.REQUEST_GET;
    }

    /**
     * Adds nothing because the call takes no input.
     */
    @Override
    public void buildRequestParameters(List<RJRequestParameter> params) {

    }
}
