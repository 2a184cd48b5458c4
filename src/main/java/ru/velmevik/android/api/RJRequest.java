/*
 * Base for API calls: subclasses supply the URL, the parameters and the GET or POST kind, and
 * buildResponse turns the reply XML into the response class given to the constructor. That class
 * is created reflectively, so it needs an accessible no-argument constructor.
 */
package ru.velmevik.android.api;

import java.util.List;

import org.w3c.dom.Document;

import ru.velmevik.android.api.methods.RJResultCode;
import ru.velmevik.android.api.model.RJRequestParameter;

public abstract class RJRequest<T extends RJResponse> {
    @SuppressWarnings("rawtypes")
    private Class responseClass;

    public RJRequest(Class responseClass) {
        this.responseClass = responseClass;
    }

    public String getRequestOutputFileName() {
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T> T buildResponse(Document response) throws RJError {
        try {
            RJResponse r = (RJResponse) responseClass.newInstance();
            r.loadResponseData(response);
            if (r.getResultCode() == RJResultCode.SUCCESS) {
                return (T) r;
            } else {
                throw new RJError(r);
            }
        } catch (RJError err) {
            throw err;
        } catch (Throwable err) {
            throw new RJError(err);
        }
    }

    public abstract String buildRequestUrl();

    public abstract void buildRequestParameters(
            List<RJRequestParameter> parameters);

    public abstract RJRequestType getRequestType();
}
