package com.facebook.android;

/**
 * Plain stand-in for the Facebook SDK (not served as a jar): an error of the sign-in dialog.
 */
public class DialogError extends Throwable {

    /**
     * Takes only a message, without the SDK's error code and failing URL.
     */
    public DialogError(String message) {
        super(message);
    }
}
