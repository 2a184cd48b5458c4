package com.facebook.android;

/**
 * Plain stand-in for the Facebook SDK (not served as a jar): an error answered by the service.
 */
public class FacebookError extends RuntimeException {

    /**
     * Takes only a message; the SDK's error also carries a type and a code.
     */
    public FacebookError(String message) {
        super(message);
    }
}
