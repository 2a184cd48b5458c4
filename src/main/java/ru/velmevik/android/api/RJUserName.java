/*
 * Holds a person's name as four strings: a full name plus separate given, second and last names.
 * Values come from the constructors and setters or from an XML DOM node. From a node, the full
 * name is read from its "full" attribute. The parts come from child elements whose tag names match
 * "name", "secondname" and "lastname", ignoring case.
 */
package ru.velmevik.android.api;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RJUserName {

    private static final String FULL_NAME = "full";
    private static final String NAME_NAME = "name";
    private static final String SECONDNAME_NAME = "secondname";
    private static final String LASTNAME_NAME = "lastname";

    private String fullName;
    private String name;
    private String secondName;
    private String lastName;

    /**
     * Starts every part as an empty string rather than null.
     */
    public RJUserName() {
        fullName = "";
        name = "";
        secondName = "";
        lastName = "";
    }

    public RJUserName(String fullName, String name, String secondName,
            String lastName) {
        this.fullName = fullName;
        this.name = name;
        this.secondName = secondName;
        this.lastName = lastName;
    }

    /**
     * Parts not present in the node stay null, unlike with the no-argument constructor; for
     * example, an element with only a lastname child leaves the full name, name and second name
     * null.
     */
    public RJUserName(Node node) {
        if (node.getAttributes() != null && node.getAttributes().getNamedItem(FULL_NAME) != null) {
            fullName = node.getAttributes().getNamedItem(FULL_NAME).getNodeValue();
        }

        NodeList nl = node.getChildNodes();
        if (nl != null) {            
            for (int i=0; i<nl.getLength(); i++) {
                Node n = nl.item(i);
                if (n.getNodeName().equalsIgnoreCase(NAME_NAME)) {
                    // An empty element yields "", otherwise the first child's value, which is the
                    // text for a text child; if a tag repeats, the last one wins.
                    name = n.getFirstChild() == null ? "" : n.getFirstChild().getNodeValue();
                } else if (n.getNodeName().equalsIgnoreCase(SECONDNAME_NAME)) {
                    secondName = n.getFirstChild() == null ? "" : n.getFirstChild().getNodeValue();
                } else if (n.getNodeName().equalsIgnoreCase(LASTNAME_NAME)) {
                    lastName = n.getFirstChild() == null ? "" : n.getFirstChild().getNodeValue();
                }
            }
        }
    }

    public String getFullName() {
        return fullName;
    }

    public String getName() {
        return name;
    }

    public String getSecondName() {
        return secondName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setFullName(String value) {
        fullName = value;
    }

    public void setName(String value) {
        name = value;
    }

    public void setSecondName(String value) {
        secondName = value;
    }

    public void setLastName(String value) {
        lastName = value;
    }
}
