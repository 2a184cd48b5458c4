/*
 * Base for requests returning a DefectListResponse, holding list filters and paging values.
 * buildRequestParameters appends one named parameter to the caller's list for each value that is
 * set. The strings are skipped when null or empty, status and type when UNKNOWN, limit and offset
 * when not positive, and page when negative.
 */
package ru.velmevik.android.api.methods;

import android.text.TextUtils;

import java.util.List;

import ru.velmevik.android.api.RJDefectStatus;
import ru.velmevik.android.api.RJDefectType;
import ru.velmevik.android.api.RJRequest;
import ru.velmevik.android.api.RJState;
import ru.velmevik.android.api.RJType;
import ru.velmevik.android.api.model.RJRequestParameter;

public abstract class AbstractDefectListRequest extends RJRequest<DefectListResponse> {

    private static final String FILTER_RF_SUBJECT_ID_NAME   = "filter_rf_subject_id";

    private static final String FILTER_CITY_NAME            = "filter_city";

    private static final String FILTER_STATUS_NAME          = "filter_status";

    private static final String FILTER_TYPE_NAME            = "filter_type";

    private static final String FILTER_LIMIT_NAME           = "limit";

    private static final String FILTER_OFFSET_NAME          = "offset";

    private static final String FILTER_PAGE_NAME            = "page";

    private String              filterRFSubjectId;

    private String              filterCity;

    private RJDefectStatus      filterStatus;

    private RJDefectType        filterType;

    private int limit;

    private int offset;

    private int page;

    /**
     * Filters with no value should be passed as null or UNKNOWN, and limit or offset as 0, so that
     * they are omitted from the request.
     */
    public AbstractDefectListRequest(String filterRfSubjectId, String filterCity,
            RJDefectStatus filterStatus, RJDefectType filterType, int limit, int offset, int page) {
        super(DefectListResponse.class);
        this.filterRFSubjectId = filterRfSubjectId;
        this.filterCity = filterCity;
        this.filterStatus = filterStatus;
        this.filterType = filterType;
        this.limit = limit;
        this.offset = offset;
        this.page = page;
    }

    /**
     * Sets only status and page; type is made UNKNOWN, the strings stay null and limit and offset
     * stay 0, so none of those four is sent.
     */
    protected AbstractDefectListRequest(RJDefectStatus filterStatus, int page) {
        super(DefectListResponse.class);
        this.filterStatus = filterStatus;
        this.page = page;
        this.filterType = RJDefectType.UNKNOWN;
    }

    @Override
    public void buildRequestParameters(List<RJRequestParameter> parameterList) {
        if (!TextUtils.isEmpty(filterRFSubjectId)) {
            parameterList.add(new RJRequestParameter(FILTER_RF_SUBJECT_ID_NAME, filterRFSubjectId));
        }
        if (!TextUtils.isEmpty(filterCity)) {
            parameterList.add(new RJRequestParameter(FILTER_CITY_NAME, filterCity));
        }
        // Enum filters are sent as the text that RJState and RJType produce for them.
        if (filterStatus != RJDefectStatus.UNKNOWN) {
            parameterList.add(new RJRequestParameter(FILTER_STATUS_NAME, RJState
                    .defectStatusToString(filterStatus)));
        }
        if (filterType != RJDefectType.UNKNOWN) {
            parameterList.add(new RJRequestParameter(FILTER_TYPE_NAME, 
                    RJType.defectTypeToString(filterType)));
        }
        if (limit > 0) {
            parameterList.add(new RJRequestParameter(FILTER_LIMIT_NAME, Integer.toString(limit)));
        }
        if (offset > 0) {
            parameterList.add(new RJRequestParameter(FILTER_OFFSET_NAME, Integer.toString(offset)));
        }
        // Unlike limit and offset, zero is sent here: page 0 adds page=0, while offset 0 adds
        // nothing.
        if (page >= 0) {
            parameterList.add(new RJRequestParameter(FILTER_PAGE_NAME, Integer.toString(page)));
        }
    }
}
