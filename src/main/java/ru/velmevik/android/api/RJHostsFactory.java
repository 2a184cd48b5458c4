/*
 * Chooses the base addresses for API operations, images and the website. Each getter checks on
 * every call whether the devKey file exists, and if it does, returns the test address. Otherwise
 * operations and images use getMainServer, which honours MAIN_SERVER_PROPERTY, while the web
 * address always uses its fixed main constant.
 */
package ru.velmevik.android.api;

import java.io.File;

public class RJHostsFactory {
    private static final String ROSJAMA_MAIN_SERVER = "http://xml.main-api.example";
    private static final String ROSJAMA_TEST_SERVER = "http://xml-test.staging-host.example";
    private static final String ROSJAMA_TEST_IMG_SERVER = "http://test.staging-host.example";
    private static final String ROSJAMA_WEB_SERVER = "http://main-web.example";
    private static final String ROSJAMA_WEB_TEST_SERVER = "http://test.staging-host.example";

    /**
     * System property that points the main server (operations and images) elsewhere, e.g. at a
     * server on this machine; without it the constant above is used.
     */
    public static final String MAIN_SERVER_PROPERTY = "velmevik.server";

    /**
     * Only its existence is checked; nothing reads the file's contents.
     */
    private static File devKey = new File("/sdcard/48913c34-3c83-5528-bf74-c5b382c5c4f6");

    public static String getRJOperationsServer() {
        return !devKey.exists() ? getMainServer() : ROSJAMA_TEST_SERVER;
    }

    public static String getImgServer() {
        return !devKey.exists() ? getMainServer() : ROSJAMA_TEST_IMG_SERVER;
    }

    private static String getMainServer() {
        return System.getProperty(MAIN_SERVER_PROPERTY, ROSJAMA_MAIN_SERVER);
    }

    public static String getWebServer() {
        return !devKey.exists() ? ROSJAMA_WEB_SERVER : ROSJAMA_WEB_TEST_SERVER;
    }
}
