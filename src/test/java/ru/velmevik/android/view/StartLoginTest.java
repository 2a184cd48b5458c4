/*
 * Covers start-up, login and staying logged in, with the stub server recording start-up reports
 * and auth checks. launchAddTab starts the app as the launcher would: it builds MainTabActivity,
 * takes the intent its tab host holds for the add-defect tab and builds that activity with main as
 * its parent. With no stored credentials the add tab finishes and starts the login screen; with a
 * stored hash it checks it at /checkauth and stays if the server accepts it. Outcomes are read
 * from the server's records and from PrefUtils.
 */
package ru.velmevik.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import ru.velmevik.android.R;
import ru.velmevik.android.RJApp;
import ru.velmevik.android.TestSupport;
import ru.velmevik.android.api.RJHostsFactory;
import ru.velmevik.android.view.utils.PrefUtils;
import ru.velmevik.stubserver.StubData;
import ru.velmevik.stubserver.StubServer;

/** Start, log in and stay logged in, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /** Launches the app as the launcher does, and starts the add tab's activity as the host would. */
    static AddDefectPhotoGroupActivity launchAddTab() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        Intent tabIntent = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(MainTabActivity.TAB_ADD_DEFECT))
                .getContentAsIntent();
        ActivityController<AddDefectPhotoGroupActivity> child = Robolectric.buildActivity(AddDefectPhotoGroupActivity.class, tabIntent);
        // The parent is set before setup, so the child goes through its whole lifecycle already
        // attached to main.
        shadowOf(child.get()).setParent(main);
        return child.setup().get();
    }

    private static Activity startedFrom(Activity activity, Class<?> expected) throws Exception {
        // Takes the next started intent off the queue, checks its target class and then starts it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return TestSupport.start(next);
    }

    private static LoginGroupActivity loginWith(String login, String password) {
        LoginGroupActivity activity = Robolectric.buildActivity(LoginGroupActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_username_edit)).setText(login);
        ((EditText) activity.findViewById(R.id.login_password_edit)).setText(password);
        // The login button starts an exchange with the server; callers wait on its toast or on the
        // activity finishing.
        activity.findViewById(R.id.login_enter_btn).performClick();
        return activity;
    }

    @Test
    public void firstStartReportsStartupAndShowsLoginPage() throws Exception {
        AddDefectPhotoGroupActivity addTab = launchAddTab();
        TestSupport.waitFor(addTab::isFinishing);
        Activity login = startedFrom(addTab, LoginGroupActivity.class);
        assertEquals(RJApp.getContext().getString(R.string.enter),
                ((android.widget.Button) login.findViewById(R.id.login_enter_btn)).getText().toString());

        // The first run sends two start-up reports: the first has a version and platform but no
        // uuid, the second carries a uuid.
        TestSupport.waitFor(() -> server.getData().getStartups().size() == 2);
        Map<String, String> first = server.getData().getStartups().get(0);
        assertEquals("1.0", first.get("app_version"));
        assertEquals("android", first.get("app_platform"));
        assertFalse(first.containsKey("uuid"));
        assertTrue(server.getData().getStartups().get(1).containsKey("uuid"));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndKeepsForm() throws Exception {
        LoginGroupActivity activity = loginWith("ivanov", "wrong");
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's message is checked verbatim, trailing space included.
        assertEquals("Неверный логин или пароль ", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After a failed login the stored password hash stays empty.
        assertEquals("", PrefUtils.getPasswordHash(activity));
    }

    @Test
    public void rightPasswordStoresUserAndOpensMainScreen() throws Exception {
        LoginGroupActivity activity = loginWith("ivanov", "secret1");
        TestSupport.waitFor(activity::isFinishing);
        // The stored hash matches StubData.hash for the same login and password, and the signature
        // comes from the server's user data.
        assertEquals(StubData.hash("ivanov", "secret1"), PrefUtils.getPasswordHash(activity));
        assertEquals("ivanov", PrefUtils.getLogin(activity));
        assertEquals("Иванов И. П.", PrefUtils.getUserSignature(activity));
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedHashStaysOnAddTabAndBadHashGoesToLogin() throws Exception {
        PrefUtils.saveLogin(RJApp.getContext(), "ivanov");
        PrefUtils.savePasswordHash(RJApp.getContext(), StubData.hash("ivanov", "secret1"));
        AddDefectPhotoGroupActivity stays = launchAddTab();
        // Once /checkauth has been requested, the short sleep and the trivial wait give the reply
        // time to be handled, so the check that stays has not finished means something.
        TestSupport.waitFor(() -> server.getRequests().contains("/checkauth"));
        Thread.sleep(200);
        TestSupport.waitFor(() -> true);
        assertFalse(stays.isFinishing());

        // A stored hash the server does not accept sends the next add tab to the login screen.
        PrefUtils.savePasswordHash(RJApp.getContext(), "0000");
        AddDefectPhotoGroupActivity leaves = launchAddTab();
        TestSupport.waitFor(leaves::isFinishing);
        startedFrom(leaves, LoginGroupActivity.class);
    }

    @Test
    public void addTabSentToLoginStopsItsLogoTwinkle() throws Exception {
        // Built without a parent or any stored login, so the tab finishes on its own.
        ActivityController<AddDefectPhotoGroupActivity> tab = Robolectric.buildActivity(AddDefectPhotoGroupActivity.class).setup();
        TestSupport.waitFor(tab.get()::isFinishing);
        ImageView logo = tab.get().findViewById(R.id.view_about_mojo_logo);
        tab.destroy();
        // After destroy, thirty seconds of main-looper time run so any scheduled twinkle steps
        // would fire; the logo must be left with no background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(logo.getBackground());
    }

    @Test
    public void registrationOpensWebServerInBrowser() {
        LoginGroupActivity activity = Robolectric.buildActivity(LoginGroupActivity.class).setup().get();
        activity.findViewById(R.id.login_reg_btn).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The registration button opens a browser at the web server's root address.
        assertEquals(RJHostsFactory.getWebServer(), browser.getDataString());
    }
}
