/*
 * Collects every region element in the document, in document order, into a list of pairs whose
 * name is the id attribute and whose value is the element's text.
 */
package ru.velmevik.android.api.methods.commonaction;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.velmevik.android.api.RJResponse;

public class GetRegionsResponse extends RJResponse {

    private static final String REGION_NAME = "region";

    private static final String ID_NAME = "id";

    /**
     * getRegions returns this same list, not a copy, so changes made by callers show here; each
     * parse appends to it without clearing it.
     */
    private List<NameValuePair> regions = new ArrayList<>();

    public List<NameValuePair> getRegions() {
        return regions;
    }

    @Override
    protected void processRequestSpecificData(Document xml) {

        NodeList l=xml.getElementsByTagName(REGION_NAME);
        if (l!=null){
            for (int i=0;i<l.getLength();i++){
                Node n=l.item(i);
                // A missing id attribute gives "", and a region with no text gets "" as its name
                // but is still added; duplicate ids stay as separate entries.
                String id="";
                if (n.getAttributes()!=null&&n.getAttributes().getNamedItem(ID_NAME)!=null){
                    id=n.getAttributes().getNamedItem(ID_NAME).getNodeValue();
                }
                Node rn = n.getFirstChild();
                String name=rn!=null?rn.getNodeValue():"";
                regions.add(new BasicNameValuePair(id,name));
            }
        }
    }
}
