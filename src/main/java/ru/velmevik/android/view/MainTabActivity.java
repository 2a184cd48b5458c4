/*
 * Builds the launcher screen as a TabActivity with two tabs. Each tab's indicator comes from a
 * shared bottom layout, and each tab's content is a separate activity started by intent. onCreate
 * first calls RJApp.updateFreshDefects, then adds the tabs, selects the first one and finally
 * sends a one-off startup report with the app version and screen size on a background task. A
 * failed report is only logged, so the screen works without the server.
 */
package ru.velmevik.android.view;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import ru.velmevik.android.R;
import ru.velmevik.android.RJApp;

/**
 * The launcher screen: two bottom tabs, adding a defect and the defects added. On create it reports
 * the startup to the server once, in the background.
 */
public class MainTabActivity extends TabActivity {

    public static final String TAB_ADD_DEFECT = "add_defect";
    public static final String TAB_ADDED = "added";
    private static final String TAG = "VELMEVIK";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_main);
        RJApp.updateFreshDefects();

        // The order of the tabs decides their index: add_defect becomes tab 0, which is selected
        // below.
        addTab(TAB_ADD_DEFECT, R.string.add_defect, R.drawable.tab_add_defect_icon_selector,
                new Intent(this, AddDefectPhotoGroupActivity.class));
        addTab(TAB_ADDED, R.string.added, R.drawable.tab_added_defect_icon_selector,
                new Intent(this, DefectListActivity.class));
        getTabHost().setCurrentTab(0);

        reportStartup();
    }

    private void addTab(String tag, int titleId, int iconId, Intent content) {
        TabHost tabHost = getTabHost();
        // Inflated against the tab widget without being attached, so the indicator gets the
        // widget's layout params while TabHost does the adding.
        View indicator = LayoutInflater.from(this).inflate(R.layout.view_tab_bottom, getTabWidget(), false);
        ((ImageView) indicator.findViewById(R.id.icon)).setImageResource(iconId);
        ((TextView) indicator.findViewById(R.id.title)).setText(titleId);
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(content));
    }

    private void reportStartup() {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is reported as an empty version rather than stopping startup.
            version = "";
        }
        // The value is copied into a final local so that the anonymous task can capture it.
        final String versionName = version;
        // On AsyncTask's serial executor, so that it does not share the client's one connection
        // with another request at the same time.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    RJApp.getClient().start(versionName, metrics.widthPixels, metrics.heightPixels, null);
                } catch (Exception e) {
                    // The failure is logged as a warning, and the task finishes normally.
                    Log.w(TAG, "startup report failed", e);
                }
                return null;
            }
        }.execute();
    }
}
