/*
 * Filter option with a code and caption; each constructor passes its arguments straight to
 * RJCodeValue.
 */
package ru.velmevik.android.api;

import org.w3c.dom.Node;

public class RJFilterItem extends RJCodeValue {
    public RJFilterItem() {
        super();
    }

    public RJFilterItem(String code, String caption) {
        super(code, caption);
    }

    public RJFilterItem(Node itemNode) {
        super(itemNode);
    }
}
