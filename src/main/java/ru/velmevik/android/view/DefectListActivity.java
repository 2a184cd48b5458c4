/*
 * Shows defects in three tabs (new, waiting and done), each a pull-to-refresh list with its own
 * DefectListAdapter filtered by defect statuses. The new-defects adapter is built in onCreate from
 * defects the app already holds. The waiting and done adapters are built only the first time their
 * tab is selected, and openedTabs records which tabs have been set up. Tapping a row opens
 * DefectActivity for a result. An updated defect is then added to the adapter of the tab visible
 * at that moment, and a deleted one is removed from it. Two broadcast receivers, registered in
 * onCreate and unregistered in onDestroy, reload lists when a defect is sent or a state changes.
 */
package ru.velmevik.android.view;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import ru.velmevik.android.R;
import ru.velmevik.android.RJApp;
import ru.velmevik.android.api.RJDefect;
import ru.velmevik.android.api.RJDefectStatus;
import ru.velmevik.android.api.RJState;
import ru.velmevik.android.view.adapters.DefectListAdapter;

public class DefectListActivity extends TabActivity implements AdapterView.OnItemClickListener {
    /**
     * Request code that onActivityResult matches to recognise results coming back from
     * DefectActivity.
     */
    private static final int REQUEST_DEFECT = 1;
    protected PullToRefreshListView newDefectList;
    protected PullToRefreshListView waitDefectList;
    protected PullToRefreshListView doneDefectList;

    private DefectListAdapter newDefectsAdapter, waitDefectAdapter, doneDefectAdapter;

    private TabHost tabHost;

    /**
     * Defect of the row tapped last, or null if that row held no defect.
     */
    private RJDefect selectedDefect;

    /**
     * Tab tags given to newTabSpec; onTabChanged and getCurrentAdapter compare against these same
     * strings, so they must stay in step.
     */
    public static final String TAB_NEW = "new";
    public static final String TAB_WAIT = "wait";
    public static final String TAB_DONE = "done";

    /**
     * Tags whose adapter has been set up, so returning to a tab keeps its adapter and loaded rows
     * instead of building new ones. A missing key counts the same as false.
     */
    Map<String, Boolean> openedTabs = new HashMap<String, Boolean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defect_list);
        tabHost = getTabHost();

        // Each action string must match the one the sending code broadcasts; both receivers are
        // released in onDestroy.
        registerReceiver(addDefectReceiver, new IntentFilter("ru.velmevik.android.ACTION_DEFECT_SENT"));
        registerReceiver(updateStateReceiver, new IntentFilter("ru.velmevik.android.ACTION_STATE_UPDATE"));

        // Tab for defects
        addTab(TAB_NEW, getString(R.string.new_defects), R.id.defect_list_new_defects);
        addTab(TAB_WAIT, getString(R.string.wait_defects), R.id.defect_list_wait_defects);
        addTab(TAB_DONE, getString(R.string.done_defects), R.id.defect_list_done_defects);
        // Selects the new-defects tab before the change listener is attached, so no adapter is
        // built by this call.
        tabHost.setCurrentTab(0);

        // Looked up after addTab, using the same IDs that were given as tab content.
        newDefectList = (PullToRefreshListView) findViewById(R.id.defect_list_new_defects);
        waitDefectList = (PullToRefreshListView) findViewById(R.id.defect_list_wait_defects);
        doneDefectList = (PullToRefreshListView) findViewById(R.id.defect_list_done_defects);

        // Only this adapter is built eagerly, because tab 0 is the one shown first; it starts from
        // RJApp.getFreshDefects() and covers FRESH.
        newDefectsAdapter = new DefectListAdapter(this, RJApp.getClient(), RJApp.getFreshDefects(), RJDefectStatus.FRESH);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // containsKey is checked first so that get never unboxes a null Boolean for a tag
                // seen for the first time.
                if (!openedTabs.containsKey(tabId) || !openedTabs.get(tabId)) {
                    if (tabId.equals(TAB_WAIT)) {
                        // The waiting tab gathers four statuses: INPROGRESS, GIBDDRE, ACHTUNG and
                        // PROSECUTOR.
                        waitDefectAdapter = new DefectListAdapter(DefectListActivity.this, RJApp.getClient(), RJDefectStatus.INPROGRESS, RJDefectStatus.GIBDDRE, RJDefectStatus.ACHTUNG, RJDefectStatus.PROSECUTOR);
                        waitDefectList.setAdapter(waitDefectAdapter);
                        waitDefectList.setOnScrollListener(waitDefectAdapter);
                        waitDefectList.setOnItemClickListener(DefectListActivity.this);
                        waitDefectAdapter.setManagedList(waitDefectList);
                    } else if (tabId.equals(TAB_DONE)) {
                        doneDefectAdapter = new DefectListAdapter(DefectListActivity.this, RJApp.getClient(), RJDefectStatus.FIXED);
                        doneDefectList.setAdapter(doneDefectAdapter);
                        doneDefectList.setOnScrollListener(doneDefectAdapter);
                        doneDefectList.setOnItemClickListener(DefectListActivity.this);
                        doneDefectAdapter.setManagedList(doneDefectList);
                    }
                    // Recorded for any tag, including TAB_NEW, whose selection builds nothing
                    // here.
                    openedTabs.put(tabId, true);
                }
            }
        });

        // New Defects
        newDefectList.setAdapter(newDefectsAdapter);
        newDefectList.setOnScrollListener(newDefectsAdapter);
        newDefectList.setOnItemClickListener(this);
        newDefectsAdapter.setManagedList(newDefectList);

        newDefectList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                newDefectsAdapter.refresh();
            }
        });

        // waitDefectAdapter and doneDefectAdapter stay null until their tab is first selected;
        // these refresh listeners depend on that having happened before the list can be pulled.
        waitDefectList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                waitDefectAdapter.refresh();
            }
        });

        doneDefectList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doneDefectAdapter.refresh();
            }
        });
    }

    /**
     * Adds a tab tagged mode, with an indicator inflated from view_tab_top and showing title, and
     * with the view of the given id as its content. Inflating against getTabWidget() with attach
     * set to false gives the indicator the widget's layout params without attaching it twice.
     */
    public void addTab(String mode, String title, int id) {
        final TabHost tabHost = getTabHost();
        TabHost.TabSpec spec = tabHost.newTabSpec(mode);

        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.view_tab_top, getTabWidget(), false);
        TextView tv = (TextView) tabIndicator.findViewById(R.id.title);
        tv.setText(title);
        spec.setIndicator(tabIndicator);
        spec.setContent(id);
        tabHost.addTab(spec);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Remembered so that a later RESULT_DEFECT_DELETED can remove this same defect from the list.
        // The loading row holds no defect and is skipped like a row with none.
        Object item = adapterView.getItemAtPosition(i);
        selectedDefect = item instanceof RJDefect ? (RJDefect) item : null;
        if (selectedDefect != null) {
            startDefectActivity(selectedDefect);
        }
    }

    /**
     * The defect travels as the "extra_defect" extra; REQUEST_DEFECT routes the reply back to
     * onActivityResult.
     */
    public void startDefectActivity(RJDefect defect) {
        Intent intent = new Intent(this, DefectActivity.class);
        intent.putExtra("extra_defect", defect);
        startActivityForResult(intent, REQUEST_DEFECT);
    }

    private BroadcastReceiver addDefectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads page 0 of the new-defects list after a defect has been sent.
            newDefectsAdapter.loadPage(0, false);
        }
    };

    private BroadcastReceiver updateStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RJState state = intent.getParcelableExtra("extra_defect_state");
            // A broadcast without a state names no list to reload.
            if (state == null) {
                return;
            }
            // For example, GIBDDRE maps to waitDefectAdapter; if the waiting tab was never opened
            // that adapter is null, and nothing is reloaded.
            DefectListAdapter adapter = getAdapterByDefect(state.getCode());
            if (adapter != null) {
                adapter.loadFromDb();
            }
        }
    };

    /**
     * Handle the result of a started activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_DEFECT:
                // RESULT_DEFECT_UPDATED returns a defect in "extra_defect", which is added to the
                // visible tab's list. RESULT_DEFECT_DELETED removes the defect last tapped.
                if (resultCode == AbstractRJActivity.RESULT_DEFECT_UPDATED) {
                    // Added to whichever tab is visible, whatever status the returned defect
                    // carries.
                    RJDefect defect = intent.getParcelableExtra("extra_defect");
                    DefectListAdapter defectListAdapter = getCurrentAdapter();
                    if (defectListAdapter != null) {
                        defectListAdapter.add(defect);
                    }
                }
                if (resultCode == AbstractRJActivity.RESULT_DEFECT_DELETED) {
                    DefectListAdapter defectListAdapter = getCurrentAdapter();
                    if (defectListAdapter != null) {
                        defectListAdapter.remove(selectedDefect);
                    }
                }
                break;
            default:
                // Any other request code is passed on to the base class.
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    /**
     * Maps a status to the adapter of its tab, and UNKNOWN goes to the waiting tab. The result is
     * null for a status not listed, or when the matching adapter has not been built yet.
     */
    private DefectListAdapter getAdapterByDefect(RJDefectStatus code) {
        DefectListAdapter adapter = null;
        switch (code) {
            case FRESH:
                adapter = newDefectsAdapter;
                break;
            case INPROGRESS:
                adapter = waitDefectAdapter;
                break;
            case FIXED:
                adapter = doneDefectAdapter;
                break;
            case PROSECUTOR:
                adapter = waitDefectAdapter;
                break;
            case GIBDDRE:
                adapter = waitDefectAdapter;
                break;
            case ACHTUNG:
                adapter = waitDefectAdapter;
                break;
            case UNKNOWN:
                adapter = waitDefectAdapter;
                break;
        }
        return adapter;
    }

    /**
     * Chooses by the current tab's tag, and returns null when the tag matches none of the three or
     * that tab's adapter is not built yet.
     */
    private DefectListAdapter getCurrentAdapter() {
        return tabHost.getCurrentTabTag().equals(TAB_NEW) ? newDefectsAdapter :
                tabHost.getCurrentTabTag().equals(TAB_WAIT) ? waitDefectAdapter :
                        tabHost.getCurrentTabTag().equals(TAB_DONE) ? doneDefectAdapter :
                                null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the two registerReceiver calls in onCreate, so neither receiver outlives the
        // activity.
        unregisterReceiver(addDefectReceiver);
        unregisterReceiver(updateStateReceiver);
    }
}
