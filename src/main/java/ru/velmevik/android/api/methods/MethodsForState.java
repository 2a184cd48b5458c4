/*
 * Holds one state id and its method descriptions, both read from a single XML node.
 */
package ru.velmevik.android.api.methods;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MethodsForState {

    private static final String ID_NAME        = "id";

    private static final String METHOD_NAME    = "method";

    private String              id;

    private List<MethodDescription> methods;

    public String getId() {
        return id;
    }

    public List<MethodDescription> getMethods() {
        return methods;
    }

    /**
     * The id comes from the "id" attribute and stays null if it is absent. Each direct child named
     * "method", with case ignored, becomes a MethodDescription and other children are skipped, so
     * methods is never null after construction.
     */
    public MethodsForState(Node node) {
        NamedNodeMap attr = node.getAttributes();
        if (attr != null && attr.getNamedItem(ID_NAME) != null) {
            id = attr.getNamedItem(ID_NAME).getNodeValue();
        }
        methods = new ArrayList<MethodDescription>();
        NodeList nl = node.getChildNodes();
        if (nl != null) {
            for (int i = 0; i < nl.getLength(); i++) {
                Node n = nl.item(i);
                if (n.getNodeName().equalsIgnoreCase(METHOD_NAME)) {
                    methods.add(new MethodDescription(n));
                }
            }
        }
    }
}
