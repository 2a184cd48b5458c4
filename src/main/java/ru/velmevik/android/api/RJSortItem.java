/*
 * Sort option with a code and caption; each constructor passes its arguments straight to
 * RJCodeValue.
 */
package ru.velmevik.android.api;

import org.w3c.dom.Node;

public class RJSortItem extends RJCodeValue {
    public RJSortItem() {
        super();
    }

    public RJSortItem(String code, String caption) {
        super(code, caption);
    }

    public RJSortItem(Node itemNode) {
        super(itemNode);
    }
}
