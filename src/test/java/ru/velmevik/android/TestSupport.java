/*
 * Helpers shared by the Robolectric tests. server must run before the app builds any client, since
 * it uses system properties to point the main server, the VK API and twitter4j's OAuth and REST
 * URLs at the stub server; later calls reuse the running server and only reset its data. The other
 * helpers drive activities as the system would: they create activities from intents, pass results
 * back, run the main looper until a condition holds, log in the seeded user and write geotagged
 * photos.
 */
package ru.velmevik.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import java.util.function.BooleanSupplier;

import ru.velmevik.android.api.RJHostsFactory;
import ru.velmevik.android.api.vkontakte.VKontakteUtils;
import ru.velmevik.android.view.utils.PrefUtils;
import ru.velmevik.stubserver.StubData;
import ru.velmevik.stubserver.StubServer;

/** Starts the stub server once, points the app at it, and waits as a running app would. */
public final class TestSupport {

    private static StubServer server;

    private TestSupport() {
    }

    /** The stub server, started from its data files anew for each test. */
    public static synchronized StubServer server() throws Exception {
        // The server and the properties are set up once per JVM, so later tests get the same base
        // URL.
        if (server != null) {
            server.reset();
        } else {
            server = new StubServer(0);
            server.start();
            // The base URL is read after start, so the properties carry whatever address the
            // server took.
            String base = server.getBaseUrl();
            System.setProperty(RJHostsFactory.MAIN_SERVER_PROPERTY, base);
            System.setProperty(VKontakteUtils.API_PROPERTY, base + "/vk");
            System.setProperty("twitter4j.oauth.requestTokenURL", base + "/twitter/oauth/request_token");
            System.setProperty("twitter4j.oauth.authorizationURL", base + "/twitter/oauth/authorize");
            System.setProperty("twitter4j.oauth.accessTokenURL", base + "/twitter/oauth/access_token");
            System.setProperty("twitter4j.restBaseURL", base + "/twitter/1.1/");
        }
        return server;
    }

    /** Runs the main looper until the condition holds; background tasks go on meanwhile. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows 15 seconds; the assertion fails the test instead of letting it hang.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs work posted to the main thread, such as AsyncTask results, and the short
            // sleep gives background threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle delivers work queued by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ids of the defects a list shows, in order. */
    public static java.util.List<String> ids(android.widget.ListView list) {
        java.util.List<String> ids = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Only RJDefect items are collected; other items in the list are skipped.
            if (list.getItemAtPosition(i) instanceof ru.velmevik.android.api.RJDefect) {
                ids.add(((ru.velmevik.android.api.RJDefect) list.getItemAtPosition(i)).getDefectId());
            }
        }
        return ids;
    }

    /** Stores the seeded user's login and hash, as a login before this start would have. */
    public static void logIn() {
        // Both the stored preferences and the live client are set, so code that reads either one
        // sees the user as logged in.
        PrefUtils.saveLogin(RJApp.getContext(), "ivanov");
        PrefUtils.savePasswordHash(RJApp.getContext(), StubData.hash("ivanov", "secret1"));
        RJApp.getClient().setLoginAndHash("ivanov", StubData.hash("ivanov", "secret1"));
    }

    /** Creates the activity an intent names, as the system would. */
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result that callee set back to caller, which started it with request. */
    public static void answer(Activity caller, Intent request, Activity callee) {
        // The result code and intent are read from the callee's shadow, so the callee must have
        // set its result before this is called.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Writes a JPEG whose EXIF GPS tags give this position, as a camera would. */
    public static File photo(File file, double lat, double lon) throws Exception {
        // The file is first filled with a plain JPEG from StubData, so that ExifInterface has an
        // image whose tags it can rewrite.
        Files.write(file.toPath(), StubData.jpeg(java.awt.Color.GRAY));
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, rational(lat));
        // Only north and east references are written, so callers pass non-negative degrees.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, rational(lon));
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.saveAttributes();
        return file;
    }

    /**
     * Converts decimal degrees to EXIF degree/minute/second rationals, with seconds in
     * thousandths. For example, 37.6173 gives d=37, m=37 (0.6173*60=37.038) and
     * s=round(0.038*60*1000)=2280, so the result is 37/1,37/1,2280/1000.
     */
    private static String rational(double degrees) {
        int d = (int) degrees;
        int m = (int) ((degrees - d) * 60);
        long s = Math.round(((degrees - d) * 60 - m) * 60 * 1000);
        return d + "/1," + m + "/1," + s + "/1000";
    }
}
