/*
 * Reads the reply to the authorize request. The first user element gives the user id from its id
 * attribute, and that element's direct children give the password hash and the user name. Each
 * field stays null when its element, attribute or child is absent, so callers must check the
 * getters for null.
 */
package ru.velmevik.android.api.methods.authorization;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.velmevik.android.api.RJResponse;
import ru.velmevik.android.api.RJUserName;

public class AuthorizationResponse extends RJResponse {

    private static final String USER_NAME = "user";
    private static final String ID_NAME = "id";
    private static final String PASSWORDHASH_NAME = "passwordhash";
    private static final String USERNAME_NAME = "username";

    private String userID;
    private String passwordHash;
    private RJUserName userName;

    public String getUserID() {
        return userID;
    }

    public RJUserName getUserName() {
        return userName;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    @Override
    protected void processRequestSpecificData(Document xml) {
        // getElementsByTagName searches the whole document in order, so only the first user
        // element counts, however deeply it is nested.
        NodeList nl = xml.getElementsByTagName(USER_NAME);
        if (nl != null && nl.getLength() > 0) {
            Node node = nl.item(0);
            if (node.getAttributes() != null) {
                if (node.getAttributes().getNamedItem(ID_NAME) != null) {
                    userID = node.getAttributes().getNamedItem(ID_NAME).getNodeValue();
                }
            }
            NodeList snl = node.getChildNodes();
            if (snl != null) {
                // Child names are compared ignoring case, and a repeated child overwrites the
                // earlier one, so the last passwordhash or username wins; an empty passwordhash
                // element yields "" rather than null.
                for (int i = 0; i < snl.getLength(); i++) {
                    Node n = snl.item(i);
                    if (n.getNodeName().equalsIgnoreCase(PASSWORDHASH_NAME)) {
                        passwordHash = ((n.getFirstChild() == null) ? "" : n.getFirstChild().getNodeValue());
                    } else if (n.getNodeName().equalsIgnoreCase(USERNAME_NAME)) {
                        userName = new RJUserName(n);
                    }
                }
            }
        }
    }
}
