/*
 * Shares defect 9 on VKontakte, Twitter and Facebook, with server.getSocial() answering for the
 * networks. share opens the defect page, starts the network's screen and checks that the message
 * links to the defect on the web server. The sign-in screens host a WebView. The tests do not
 * follow pages in it; they call the WebView client's onPageFinished with the URL sign-in ends on,
 * and the activity takes its token from there. Tokens land in default shared preferences and last
 * for the rest of the test, so a later share sends without signing in, and a token set to
 * "rejected" exercises the failure path.
 */
package ru.velmevik.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import ru.velmevik.android.R;
import ru.velmevik.android.RJApp;
import ru.velmevik.android.TestSupport;
import ru.velmevik.android.api.RJHostsFactory;
import ru.velmevik.android.api.twitter.PrepareRequestTokenActivity;
import ru.velmevik.android.api.vkontakte.VKontakteInterface;
import ru.velmevik.android.api.vkontakte.VKontakteRequestTokenActivity;
import ru.velmevik.stubserver.StubServer;

/** Sharing a defect on the three networks, through their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.logIn();
    }

    private static AbstractSocialActivity share(int button) throws Exception {
        DefectActivity page = EditDefectTest.openDefect(EditDefectTest.fetch("9"));
        page.findViewById(button).performClick();
        AbstractSocialActivity social = TestSupport.start(shadowOf(page).getNextStartedActivity());
        String message = ((EditText) social.findViewById(R.id.social_message_edit)).getText().toString();
        // The message must contain the web server's address followed by "/9/", the link to this
        // defect.
        assertTrue(message, message.contains(RJHostsFactory.getWebServer() + "/9/"));
        return social;
    }

    private static void sendAndSeeSent(AbstractSocialActivity social) throws Exception {
        // The toast record is cleared first, so the latest toast can only come from this send.
        ShadowToast.reset();
        social.findViewById(R.id.done_btn).performClick();
        TestSupport.waitFor(social::isFinishing);
        assertEquals(social.getString(R.string.message_send), ShadowToast.getTextOfLatestToast());
    }

    private static WebView webView(Activity activity) {
        // The sign-in activities' WebView is read as the first child of the content root.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** What the sign-in page would redirect the WebView to. */
    private static String redirectOf(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the Location header of the first reply is returned as it
        // stands; it is null when there is no redirect.
        connection.setInstanceFollowRedirects(false);
        try {
            return connection.getHeaderField("Location");
        } finally {
            connection.disconnect();
        }
    }

    @Test
    public void vkontakteSignsInSendsAndSignsInAgainForARejectedToken() throws Exception {
        AbstractSocialActivity social = share(R.id.defect_vkontakte);
        String message = social.getMessageEditText().getText().toString();
        // With no token stored, done starts the sign-in screen instead of sending.
        social.findViewById(R.id.done_btn).performClick();
        Intent signIn = shadowOf(social).getNextStartedActivity();
        VKontakteRequestTokenActivity token = TestSupport.start(signIn);
        WebView web = webView(token);
        // Handing the redirect target to onPageFinished gives the activity the token, after which
        // the waiting post goes out with no further tap.
        shadowOf(web).getWebViewClient().onPageFinished(web, redirectOf(shadowOf(web).getLastLoadedUrl()));
        TestSupport.waitFor(social::isFinishing);
        assertEquals(message, server.getSocial().lastPost);

        // A second share finds the stored token and sends at once.
        sendAndSeeSent(share(R.id.defect_vkontakte));

        // commit writes the value synchronously, so the next share already reads the rejected
        // token.
        PreferenceManager.getDefaultSharedPreferences(RJApp.getContext()).edit()
                .putString(VKontakteInterface.VKONTAKTE_OAUTH_TOKEN, "rejected").commit();
        AbstractSocialActivity again = share(R.id.defect_vkontakte);
        again.findViewById(R.id.done_btn).performClick();
        // The sign-in screen starts only after the server has rejected the token, so the test
        // waits by peeking without taking it from the queue.
        TestSupport.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(VKontakteRequestTokenActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twitterSignsInThenSendsWithTheStoredToken() throws Exception {
        AbstractSocialActivity social = share(R.id.defect_twitter);
        social.findViewById(R.id.done_btn).performClick();
        PrepareRequestTokenActivity token = TestSupport.start(shadowOf(social).getNextStartedActivity());
        WebView web = webView(token);
        // The URL is loaded only after a request token has been obtained, so the test waits for
        // it.
        TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The request token comes from the loaded URL's oauth_token parameter. The callback URL is
        // built with that token and the verifier the server holds for it.
        String requestToken = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("oauth_token");
        shadowOf(web).getWebViewClient().onPageFinished(web, PrepareRequestTokenActivity.CALLBACK_URL
                + "?oauth_token=" + requestToken + "&oauth_verifier=" + server.getSocial().verifierFor(requestToken));
        TestSupport.waitFor(social::isFinishing);
        assertEquals(social.getMessageEditText().getText().toString(), server.getSocial().lastPost);

        sendAndSeeSent(share(R.id.defect_twitter));
    }

    @Test
    public void facebookSignsInAndSends() throws Exception {
        // Facebook needs no sign-in screen here: both shares send directly.
        sendAndSeeSent(share(R.id.defect_facebook));
        sendAndSeeSent(share(R.id.defect_facebook));

        // The rejected token gets an expiry a minute ahead so the app treats it as valid and sends
        // with it. The server's refusal then shows message_not_send, and the screen stays open.
        PreferenceManager.getDefaultSharedPreferences(RJApp.getContext()).edit()
                .putString("facebook_access_token", "rejected")
                .putLong("facebook_access_expires", System.currentTimeMillis() + 60000).commit();
        AbstractSocialActivity rejected = share(R.id.defect_facebook);
        ShadowToast.reset();
        rejected.findViewById(R.id.done_btn).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(rejected.getString(R.string.message_not_send), ShadowToast.getTextOfLatestToast());
        assertFalse(rejected.isFinishing());
    }
}
