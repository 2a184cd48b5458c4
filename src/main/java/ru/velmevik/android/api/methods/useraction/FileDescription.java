/*
 * Holds the three strings needed to upload one file, set once in the constructor; none of them is
 * checked, so a null passes straight through to whoever reads the getters.
 */
package ru.velmevik.android.api.methods.useraction;

/**
 * A file to upload: the form part name, the local file path and the MIME type.
 */
public class FileDescription {

    private String name;

    private String fileName;

    private String mime;

    public FileDescription(String name, String fileName, String mime) {
        this.name = name;
        this.fileName = fileName;
        this.mime = mime;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMime() {
        return mime;
    }
}
