/*
 * Base for parsed API replies. loadResponseData first reads the common header fields and the error
 * list from the XML document. Only when that yields SUCCESS does it hand the document to the
 * subclass's processRequestSpecificData. The result code comes from the first error element; with
 * no errors the code is SUCCESS and warnings are parsed instead. Server code strings map to
 * RJResultCode through a fixed table, and anything unlisted becomes UNKNOWN_ERROR.
 */
package ru.velmevik.android.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.velmevik.android.api.methods.RJResponseErrorOrWarning;
import ru.velmevik.android.api.methods.RJResultCode;

public abstract class RJResponse {
    private static final String REQUESTMETHOD_NODE = "requestmethod";

    private static final String REQUESTTIME_NODE = "requesttime";

    private static final String REPLYTIME_NODE = "replytime";

    private static final String ERROR_NODE = "error";
    private static final String WARNING_NODE = "warning";

    private String requestTime;
    private String requestMethod;
    private String replyTime;

    /**
     * Reset to 0 on every load; nothing in this class assigns another value.
     */
    private int nextRequestDelay = 0;
    private RJResultCode resultCode;
    /**
     * Both lists are null, not empty, when the reply had no matching elements; warningList is only
     * filled when there are no errors.
     */
    private List<RJResponseErrorOrWarning> errorList;
    private List<RJResponseErrorOrWarning> warningList;

    public List<RJResponseErrorOrWarning> getErrorList() {
        return errorList;
    }

    public List<RJResponseErrorOrWarning> getWarningList() {
        return warningList;
    }

    public int getNextRequestDelay() {
        return nextRequestDelay;
    }

    public RJResultCode getResultCode() {
        return resultCode;
    }

    /**
     * Subclasses can rely on processRequestSpecificData seeing only replies without error
     * elements.
     */
    protected void loadResponseData(Document xmldoc) {
        processResult(xmldoc);
        if (resultCode == RJResultCode.SUCCESS) {
            processRequestSpecificData(xmldoc);
        }
    }

    private void processResult(Document xmldoc) {
        nextRequestDelay = 0;
        // A missing document counts as UNKNOWN_ERROR and leaves the time and method fields as they
        // were.
        if (xmldoc == null) {
            resultCode = RJResultCode.UNKNOWN_ERROR;
        } else {
            // requesttime
            requestTime = "";
            // Only the first requesttime element counts, and only its first child's value; an
            // element with no children leaves the field as empty text.
            NodeList nodeTimes = xmldoc.getElementsByTagName(REQUESTTIME_NODE);
            if ((nodeTimes != null) && (nodeTimes.getLength() > 0)) {
                Node nodeText = nodeTimes.item(0).getFirstChild();
                if (nodeText != null) {
                    requestTime = nodeText.getNodeValue();
                }
            }

            // requestmethod
            requestMethod = "";
            nodeTimes = xmldoc.getElementsByTagName(REQUESTMETHOD_NODE);
            if ((nodeTimes != null) && (nodeTimes.getLength() > 0)) {
                Node nodeText = nodeTimes.item(0).getFirstChild();
                if (nodeText != null) {
                    requestMethod = nodeText.getNodeValue();
                }
            }

            // replytime
            replyTime = "";
            nodeTimes = xmldoc.getElementsByTagName(REPLYTIME_NODE);
            if ((nodeTimes != null) && (nodeTimes.getLength() > 0)) {
                Node nodeText = nodeTimes.item(0).getFirstChild();
                if (nodeText != null) {
                    replyTime = nodeText.getNodeValue();
                }
            }

            errorList = parseErrorOrWarningMessages(xmldoc
                    .getElementsByTagName(ERROR_NODE));

            // The first error decides the code: errors NOT_FOUND then INTERNAL give NOT_FOUND,
            // while any later ones remain only in errorList.
            if ((errorList != null) && (errorList.size() > 0)) {
                resultCode = errorList.get(0).getCode();
            } else {
                resultCode = RJResultCode.SUCCESS;
                // Warnings are skipped when errors exist, so a failed reply keeps warningList as
                // null or as the list from an earlier load.
                warningList = parseErrorOrWarningMessages(xmldoc
                        .getElementsByTagName(WARNING_NODE));
            }
        }
    }

    private List<RJResponseErrorOrWarning> parseErrorOrWarningMessages(
            NodeList nodeList) {
        // Returns null for a null or empty node list, and both processResult and RJError check for
        // null before using it.
        List<RJResponseErrorOrWarning> out = null;
        if ((nodeList != null) && (nodeList.getLength() != 0)) {
            out = new ArrayList<RJResponseErrorOrWarning>();
            // Перебираем ноды
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                // A missing code attribute leaves the empty string, which stringToCode turns into
                // UNKNOWN_ERROR.
                String errorCode = "";
                if ((node.getAttributes() != null)
                        && (node.getAttributes().getNamedItem("code") != null)) {
                    errorCode = node.getAttributes().getNamedItem("code")
                            .getNodeValue();
                }

                String contentValue = "";
                Node node_text = node.getFirstChild();
                if (node_text != null) {
                    contentValue = node_text.getNodeValue();
                }
                // For an error element with code attribute NOT_FOUND and text " Missing ", this
                // adds NOT_FOUND with the trimmed text "Missing".
                out.add(new RJResponseErrorOrWarning(stringToCode(errorCode),
                        contentValue.trim()));
            }
        }

        return out;
    }

    /**
     * Keys are matched case-sensitively against the code attribute, so "not_found" is absent and
     * becomes UNKNOWN_ERROR through stringToCode.
     */
    private static final HashMap<String, RJResultCode> result_map = new HashMap<String, RJResultCode>() {
        {
            put("SUCCESS", RJResultCode.SUCCESS);
            put("NOT_IMPLEMENTED", RJResultCode.NOT_IMPLEMENTED);
            put("NOT_FOUND", RJResultCode.NOT_FOUND);
            put("NO_FILES", RJResultCode.NO_FILES);
            put("TOO_BIG_FILE", RJResultCode.TOO_BIG_FILE);
            put("TOO_MANY_FILES", RJResultCode.TOO_MANY_FILES);
            put("PARTIALLY_UPLOADED_FILE", RJResultCode.PARTIALLY_UPLOADED_FILE);
            put("CANNOT_UPLOAD_FILE", RJResultCode.CANNOT_UPLOAD_FILE);
            put("UNKNOWN_MIME_TYPE", RJResultCode.UNKNOWN_MIME_TYPE);
            put("UNKNOWN_IMAGE_FORMAT", RJResultCode.UNKNOWN_IMAGE_FORMAT);
            put("INCORRECT_TYPE", RJResultCode.INCORRECT_TYPE);
            put("DEPRECATED_TYPE", RJResultCode.DEPRECATED_TYPE);
            put("CANNOT_ADD_DEFECT", RJResultCode.CANNOT_ADD_DEFECT);
            put("AUTHORIZATION_REQUIRED",
                    RJResultCode.AUTHORIZATION_REQUIRED);
            put("LATITUDE_NOT_SET", RJResultCode.LATITUDE_NOT_SET);
            put("LONGITUDE_NOT_SET", RJResultCode.LONGITUDE_NOT_SET);
            put("NO_ADDRESS", RJResultCode.NO_ADDRESS);
            put("WRONG_CREDENTIALS", RJResultCode.WRONG_CREDENTIALS);
            put("UNAPPROPRIATE_METHOD", RJResultCode.UNAPPROPRIATE_METHOD);
            put("CANNOT_UPDATE_DEFECT", RJResultCode.CANNOT_UPDATE_DEFECT);
            put("CANNOT_DELETE_DEFECT", RJResultCode.CANNOT_DELETE_DEFECT);
            put("GEOCODE_ERROR", RJResultCode.GEOCODE_ERROR);
            put("GEOCODE_EMPTY_REQUEST", RJResultCode.GEOCODE_EMPTY_REQUEST);
            put("INTERNAL", RJResultCode.INTERNAL);
            put("FILES_DROPPED", RJResultCode.FILES_DROPPED);
            put("CANNOT_REALISE_SUBJECTRF",
                    RJResultCode.CANNOT_REALISE_SUBJECTRF);
            put("CANNOT_REALISE_CITY", RJResultCode.CANNOT_REALISE_CITY);
            put("FILES_LIMIT_REACHED", RJResultCode.FILES_LIMIT_REACHED);
            put("NO_SUBJECTRF_ID", RJResultCode.NO_SUBJECTRF_ID);
            put("UNKNOWN_ERROR", RJResultCode.UNKNOWN_ERROR);
        }
    };

    /**
     * Unlisted or null input yields UNKNOWN_ERROR, since a HashMap lookup of a missing or null key
     * returns null.
     */
    public static RJResultCode stringToCode(String errorCodeStr) {
        RJResultCode out = result_map.get(errorCodeStr);
        return (out == null) ? RJResultCode.UNKNOWN_ERROR : out;
    }

    /**
     * Called only after a SUCCESS result, with the same document.
     */
    protected abstract void processRequestSpecificData(Document xmldoc);
}
