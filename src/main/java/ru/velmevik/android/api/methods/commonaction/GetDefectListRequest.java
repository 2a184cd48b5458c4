/*
 * Requests a filtered, paged defect list by GET. The region id, city, status, type, limit, offset
 * and page values pass straight to AbstractDefectListRequest, which this class leaves in charge of
 * the parameters and of the response type.
 */
package ru.velmevik.android.api.methods.commonaction;

import ru.velmevik.android.api.RJDefectStatus;
import ru.velmevik.android.api.RJDefectType;
import ru.velmevik.android.api.RJRequestType;
import ru.velmevik.android.api.methods.AbstractDefectListRequest;

public class GetDefectListRequest extends AbstractDefectListRequest {

    public GetDefectListRequest(String filter_rf_subject_id,
                                String filter_city,
                                RJDefectStatus filter_status,
                                RJDefectType filter_type,
                                int limit,
                                int offset,
                                int page) {
        super(filter_rf_subject_id, filter_city, filter_status, filter_type, limit, offset, page);
    }

    @Override
    public String buildRequestUrl() {
        // The method path is an empty string, unlike the named paths of the other requests here.
        return "";
    }

    @Override
    public RJRequestType getRequestType() {
        return RJRequestType.REQUEST_GET;
    }
}
