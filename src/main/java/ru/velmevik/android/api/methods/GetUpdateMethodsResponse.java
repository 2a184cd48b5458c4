/*
 * Parses a reply that lists the methods allowed for each state, making one MethodsForState per
 * "state" element, in document order, wherever it sits.
 */
package ru.velmevik.android.api.methods;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import ru.velmevik.android.api.RJResponse;

public class GetUpdateMethodsResponse extends RJResponse {

    private static final String STATE_NAME = "state";

    private List<MethodsForState> methods;

    public List<MethodsForState> getMethods() {
        return methods;
    }

    @Override
    protected void processRequestSpecificData(Document xml) {
        // The list is created before the early return, so getMethods gives an empty list, not
        // null, when no state element exists.
        methods = new ArrayList<MethodsForState>();
        
        NodeList nl = xml.getElementsByTagName(STATE_NAME);
        if (nl == null || nl.getLength() < 1) {
            return;
        }
        
        for (int i = 0; i < nl.getLength(); i++) {
            methods.add(new MethodsForState(nl.item(i)));
        }
    }

}
