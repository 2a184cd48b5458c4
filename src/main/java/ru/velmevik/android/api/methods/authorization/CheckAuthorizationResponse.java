/*
 * Reads the checkauth reply from the first checkauthresult element in the document into a single
 * boolean. checkResult starts false and keeps that value when the element is absent, or when it
 * has neither a result attribute nor text.
 */
package ru.velmevik.android.api.methods.authorization;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.velmevik.android.api.RJResponse;

public class CheckAuthorizationResponse extends RJResponse {

    private static final String CHECKAUTH_NAME = "checkauthresult";

    private static final String RESULT_NAME = "result";

    private boolean checkResult;

    public boolean getResult(){
        return checkResult;
    }

    @Override
    protected void processRequestSpecificData(Document xml) {
        NodeList nl = xml.getElementsByTagName(CHECKAUTH_NAME);
        if (nl != null && nl.getLength() > 0) {
            Node node = nl.item(0);
            // The result attribute decides; the text "OK" counts only where it is missing.
            if (node.getAttributes() != null && node.getAttributes().getNamedItem(RESULT_NAME) != null) {
                // Only "1" counts as success: result="1" gives true, while "0" or "true" give
                // false. In the fallback branch the text "ok" also matches OK, because that
                // comparison ignores case.
                checkResult = node.getAttributes().getNamedItem(RESULT_NAME).getNodeValue().equalsIgnoreCase("1");
            } else if (node.getFirstChild() != null) {
                checkResult = node.getFirstChild().getNodeValue().equalsIgnoreCase("OK");
            }
        }
    }
}
