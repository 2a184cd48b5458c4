/*
 * Base for requests that return a single DefectResponse for one defect id; it adds no parameters
 * itself, so subclasses decide how getDefectId is sent.
 */
package ru.velmevik.android.api.methods;

import java.util.List;

import ru.velmevik.android.api.RJRequest;
import ru.velmevik.android.api.model.RJRequestParameter;

public abstract class AbstractDefectRequest extends RJRequest<DefectResponse> {

    private String defectId;

    public AbstractDefectRequest(String defectId) {
        super(DefectResponse.class);
        this.defectId = defectId;
    }

    public String getDefectId() {
        return defectId;
    }

    @Override
    public void buildRequestParameters(List<RJRequestParameter> parameterList) {}
}
