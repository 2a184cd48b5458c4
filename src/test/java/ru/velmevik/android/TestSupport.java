package ru.velmevik.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import ru.velmevik.android.api.RJHostsFactory;
import ru.velmevik.android.api.vkontakte.VKontakteUtils;
import ru.velmevik.stubserver.StubServer;

/** Starts the stub server once, points the app at it, and waits as a running app would. */
public final class TestSupport {

    private static StubServer server;

    private TestSupport() {
    }

    /** The stub server, started from its data files anew for each test. */
    public static synchronized StubServer server() throws Exception {
        if (server != null) {
            server.reset();
        } else {
            server = new StubServer(0);
            server.start();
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
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
