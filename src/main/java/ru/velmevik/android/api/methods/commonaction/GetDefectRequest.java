/*
 * Fetches one defect by GET, using the defect id held by AbstractDefectRequest as the whole method
 * path.
 */
package ru.velmevik.android.api.methods.commonaction;

import ru.velmevik.android.api.RJRequestType;
import ru.velmevik.android.api.methods.AbstractDefectRequest;

public class GetDefectRequest extends AbstractDefectRequest {

    public GetDefectRequest(String defectId) {
        super(defectId);
    }

    @Override
    public String buildRequestUrl() {
        // An id of "42" yields the path "42".
        return super.getDefectId();
    }

    @Override
    public RJRequestType getRequestType() {
        return RJRequestType.REQUEST_GET;
    }
}
