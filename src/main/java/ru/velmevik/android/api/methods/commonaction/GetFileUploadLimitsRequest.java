/*
 * Asks the server by GET for its file upload limits through the getfileuploadlimits method. No
 * parameters are needed, and GetFileUploadLimitsResponse reads the reply.
 */
package ru.velmevik.android.api.methods.commonaction;

import java.util.List;

import ru.velmevik.android.api.RJRequest;
import ru.velmevik.android.api.RJRequestType;
import ru.velmevik.android.api.model.RJRequestParameter;

public class GetFileUploadLimitsRequest extends RJRequest<GetFileUploadLimitsResponse> {
    public GetFileUploadLimitsRequest() { super(GetFileUploadLimitsResponse.class); }

    @Override
    public String buildRequestUrl() {
        return "getfileuploadlimits";
    }

    @Override
    public RJRequestType getRequestType() {
        return RJRequestType.REQUEST_GET;
    }

    /**
     * Leaves the parameter list untouched because the call takes no input.
     */
    @Override
    public void buildRequestParameters(List<RJRequestParameter> params) {

    }
}
