/*
 * Exception that carries an RJResultCode plus display text. Wrapped throwables get the INTERNAL
 * code and keep their message as localMessage. A failed RJResponse, or a bare result code,
 * supplies the code and any server error entries. getMessage joins localMessage with the server
 * texts, or with a code-based fallback when those are blank.
 */
package ru.velmevik.android.api;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.velmevik.android.RJApp;
import ru.velmevik.android.api.methods.RJResponseErrorOrWarning;
import ru.velmevik.android.api.methods.RJResultCode;

public class RJError extends Exception {
    /**
     * Server error entries copied from the response; stays empty for the throwable and result-code
     * constructors.
     */
    private List<RJResponseErrorOrWarning> messages = new ArrayList<RJResponseErrorOrWarning>();
    private String localMessage = "";
    private RJResultCode resultCode;

    public RJError(Throwable e) {
        super(e);
        resultCode = RJResultCode.INTERNAL;
        // A throwable whose message is null stores empty text here rather than null.
        localMessage = e.getMessage() != null ? e.getMessage() : "";
    }

    public RJError(Throwable e, String aMessage) {
        super(e);
        resultCode = RJResultCode.INTERNAL;
        localMessage = aMessage;
    }

    public RJError(RJResponse r) {
        super(r.getResultCode().toString());
        resultCode = r.getResultCode();
        if (r.getErrorList() != null) {
            messages.addAll(r.getErrorList());
        }
    }

    public RJError(RJResultCode aResultCode) {
        super(aResultCode.toString());
        resultCode = aResultCode;
    }

    public RJResultCode getResultCode() {
        return resultCode;
    }

    public List<RJResponseErrorOrWarning> getMessages() {
        return messages;
    }

    private String getCombinedErrorMessage() {
        // Joins every non-empty entry text, each followed by a space; entries "Bad" and "" yield
        // "Bad ".
        StringBuffer out = new StringBuffer();
        for (RJResponseErrorOrWarning message : messages) {
            if (!TextUtils.isEmpty(message.getMessage())) {
                out.append(String.format("%s ", message.getMessage()));
            }
        }
        return out.toString();
    }

    @Override
    public String getMessage() {
        StringBuilder str = new StringBuilder();
        str.append(localMessage);

        String combinedErrorMessage = getCombinedErrorMessage();

        // With no server text, falls back to getMessageByErrorCode, which returns an empty string,
        // so the result is localMessage alone.
        if (TextUtils.isEmpty(combinedErrorMessage)) {
            combinedErrorMessage = getMessageByErrorCode();
        }

        // Adds a separator only when both parts have text: "Timeout" and "Bad " give "Timeout Bad
        // ".
        if ((!TextUtils.isEmpty(combinedErrorMessage)) && (!TextUtils.isEmpty(localMessage))) {
            str.append(" ");
        }

        str.append(combinedErrorMessage);

        return str.toString();
    }

    public String getLocalMessage() {
        return localMessage;
    }

    private String getMessageByErrorCode() {
        RJApp.getContext();
        return "";
    }
}
