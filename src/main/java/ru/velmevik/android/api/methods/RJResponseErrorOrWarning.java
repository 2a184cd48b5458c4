/*
 * Read-only pairing of a result code with its message text, for an error or warning carried by a
 * response.
 */
package ru.velmevik.android.api.methods;

public class RJResponseErrorOrWarning {

    private RJResultCode code;

    private String message;

    public RJResponseErrorOrWarning(RJResultCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public RJResultCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

}
