/*
 * Wraps one DOM node as an RJCodeValue and leaves all reading of that node to the superclass.
 */
package ru.velmevik.android.api.methods;

import org.w3c.dom.Node;

import ru.velmevik.android.api.RJCodeValue;

/**
 * One "method" element under a state: its code attribute names the method, its text describes it.
 */
public class MethodDescription extends RJCodeValue {

    public MethodDescription(Node n) {
        super(n);
    }
}
