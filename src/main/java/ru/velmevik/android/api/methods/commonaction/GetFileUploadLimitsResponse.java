/*
 * Reads the upload limits reply, taking the text of the first maxpostsize, maxfilesize and
 * maxfilescount elements found anywhere in the XML. The two sizes stay as raw strings with no unit
 * handling, while the file count is parsed as an int. A limit whose element is absent keeps its
 * default of null or 0.
 */
package ru.velmevik.android.api.methods.commonaction;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.velmevik.android.api.RJResponse;

public class GetFileUploadLimitsResponse extends RJResponse {

    private static final String MAXPOSTSIZE_NAME = "maxpostsize";

    private static final String MAXFILESIZE_NAME = "maxfilesize";

    private static final String MAXFILESCOUNT_NAME = "maxfilescount";

    private String maxPostSize;

    private String maxFileSize;

    private int maxFilesCount;

    public String getMaxPostSize() {
        return maxPostSize;
    }

    public String getMaxFileSize() {
        return maxFileSize;
    }

    public int getMaxFilesCount() {
        return maxFilesCount;
    }

    @Override
    protected void processRequestSpecificData(Document xml) {
        NodeList l=xml.getElementsByTagName(MAXPOSTSIZE_NAME);
        if (l!=null&&l.getLength()>0){
            Node n=l.item(0);
            Node rn=n.getFirstChild();
            maxPostSize=rn!=null?rn.getNodeValue():"";
        }

        l=xml.getElementsByTagName(MAXFILESIZE_NAME);
        if (l!=null&&l.getLength()>0){
            Node n=l.item(0);
            Node rn=n.getFirstChild();
            maxFileSize=rn!=null?rn.getNodeValue():"";
        }

        l=xml.getElementsByTagName(MAXFILESCOUNT_NAME);
        if (l!=null&&l.getLength()>0){
            Node n=l.item(0);
            Node rn=n.getFirstChild();
            // An empty element gives 0, but any text that is not a plain integer, for example one
            // with surrounding spaces, makes Integer.parseInt throw NumberFormatException out of
            // this method.
            maxFilesCount=rn!=null?Integer.parseInt(rn.getNodeValue()):0;
        }
    }
}
