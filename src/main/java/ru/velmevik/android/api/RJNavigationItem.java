/*
 * Navigation entry with a code and caption; each constructor passes its arguments straight to
 * RJCodeValue.
 */
package ru.velmevik.android.api;

import org.w3c.dom.Node;

public class RJNavigationItem extends RJCodeValue {
    public RJNavigationItem() {
        super();
    }

    public RJNavigationItem(String code, String caption) {
        super(code, caption);
    }

    public RJNavigationItem(Node itemNode) {
        super(itemNode);
    }
}
