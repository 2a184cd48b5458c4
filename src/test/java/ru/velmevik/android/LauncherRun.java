/*
 * Robolectric run that boots MainTabActivity against the in-process stub server and prints the
 * text of the first screen. It reads each tab's indicator title, then builds the first tab's
 * content activity itself, with MainTabActivity as its parent. If that activity finishes at once,
 * the activity it started is created instead. The visible text views of whichever activity is
 * shown are then dumped.
 */
package ru.velmevik.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.velmevik.android.view.AddDefectPhotoGroupActivity;
import ru.velmevik.android.view.MainTabActivity;

/**
 * Starts the app as the launcher would, with the stub server in-process: launches MainTabActivity
 * (RJApp is the application), starts its first tab as the host would, and prints what the first
 * screen shows. Run: mvn -q test -Dtest=LauncherRun
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherRun {

    @Test
    public void launch() throws Exception {
        // This must come first, because it sets the system properties that point the app's clients
        // at the stub server before any activity is built.
        TestSupport.server();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        for (String tag : new String[] {MainTabActivity.TAB_ADD_DEFECT, MainTabActivity.TAB_ADDED}) {
            View indicator = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getIndicatorAsView();
            System.out.println("tab: " + ((TextView) indicator.findViewById(R.id.title)).getText());
        }
        Intent tab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(MainTabActivity.TAB_ADD_DEFECT)).getContentAsIntent();
        ActivityController<AddDefectPhotoGroupActivity> child = Robolectric.buildActivity(AddDefectPhotoGroupActivity.class, tab);
        // The parent is set before setup, so the child's onCreate already sees it, as it would
        // under a real TabActivity.
        shadowOf(child.get()).setParent(main);
        Activity shown = child.setup().get();
        // The sleep gives background tasks started in onCreate time to reach the server. waitFor
        // with an always-true condition then idles the main looper once, so their results are
        // delivered.
        Thread.sleep(500);
        TestSupport.waitFor(() -> true);
        // A first screen that redirects finishes itself, and the run then follows the intent it
        // started.
        if (shown.isFinishing()) {
            Intent next = shadowOf(shown).getNextStartedActivity();
            shown = TestSupport.start(next);
        }
        print(shown);
    }

    private static void print(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
        dump(activity.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    private static void dump(View view, StringBuilder out) {
        // Hidden views and everything under them are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins over a hint. An empty EditText shows its hint in brackets, and a view with
            // neither is left out.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : view instanceof EditText && text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) {
                out.append("  ").append(view.getClass().getSimpleName()).append(": ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
