/*
 * Accepts the logout reply, relying on RJResponse for everything and reading no fields of its own.
 */
package ru.velmevik.android.api.methods.authorization;

import org.w3c.dom.Document;

import ru.velmevik.android.api.RJResponse;

public class LogoutResponse extends RJResponse {

    @Override
    protected void processRequestSpecificData(Document xml) {
        //nothing to process
    }
}
