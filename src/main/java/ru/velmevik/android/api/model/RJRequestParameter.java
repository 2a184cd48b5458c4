/*
 * Holds one named request parameter. The two-argument constructor makes a STRING parameter with no
 * MIME type, and the four-argument one lets the caller set both the type and the MIME type.
 */
package ru.velmevik.android.api.model;

/**
 * One HTTP request parameter: a text value, or for FILE the path of the file to upload with its
 * MIME type.
 */
public class RJRequestParameter {

    private String name;

    private String value;

    private RJRequestParameterType type;

    private String mime;

    /**
     * Shorthand for plain text values; getMime then returns null.
     */
    public RJRequestParameter(String name, String value) {
        this(name, value, RJRequestParameterType.STRING, null);
    }

    public RJRequestParameter(String name, String value, RJRequestParameterType type, String mime) {
        this.name = name;
        this.value = value;
        this.type = type;
        this.mime = mime;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public RJRequestParameterType getType() {
        return type;
    }

    public String getMime() {
        return mime;
    }
}
