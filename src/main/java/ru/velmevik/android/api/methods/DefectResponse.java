/*
 * Extracts one defect from a reply: the first "hole" element anywhere in the document becomes the
 * RJDefect, and with none getDefect returns null.
 */
package ru.velmevik.android.api.methods;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import ru.velmevik.android.api.RJDefect;
import ru.velmevik.android.api.RJResponse;

public class DefectResponse extends RJResponse {

    private static final String DEFECT_NAME = "hole";

    private RJDefect            defect;

    public RJDefect getDefect() {
        return defect;
    }

    @Override
    protected void processRequestSpecificData(Document xml) {
        NodeList l = xml.getElementsByTagName(DEFECT_NAME);
        if (l != null) {
            if (l.getLength() > 0) {
                defect = new RJDefect(l.item(0));
            }
        }
    }
}
