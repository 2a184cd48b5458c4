/*
 * Response for the prosecutor PDF request; it reads nothing from the returned XML document.
 */
package ru.velmevik.android.api.methods.useraction;

import org.w3c.dom.Document;

import ru.velmevik.android.api.RJResponse;

public class GetProsecutorPdfResponse extends RJResponse {

    @Override
    protected void processRequestSpecificData(Document data) {


    }

}
