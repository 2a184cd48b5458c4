/*
 * Lets the user pick a new state for a defect from a single-choice list. The current state arrives
 * in "extra_defect_state". initStates fills the list with the states allowed from it; for example,
 * from FRESH only FRESH and INPROGRESS are offered. The entry equal to the current state starts
 * checked. Each tap stores the tapped state at once as the RESULT_OK result, while the done button
 * only finishes. Leaving without a tap therefore sets no result.
 */
package ru.velmevik.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;

import ru.velmevik.android.R;
import ru.velmevik.android.api.RJDefectStatus;
import ru.velmevik.android.api.RJState;

public class DefectStateActivity extends BaseTitledActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Must be filled before initUI, because the ArrayAdapter is built on this list; onCreate calls
     * initData first for that reason.
     */
    private List<RJState> states = new LinkedList<RJState>();
    private ListView stateListView;
    private ArrayAdapter<RJState> stateAdapter;
    private RJState currentState;
    private RJState selectedState;
    /**
     * One Intent is reused, so each tap overwrites the same extra.
     */
    private Intent resultIntent = new Intent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defect_state_list);
        setTitle(R.string.defect_state);
        initData();
        initUI();
    }

    private void initData() {
        // The caller must pass a state, since initStates calls getCode on it straight away.
        currentState = getIntent().getParcelableExtra("extra_defect_state");
        initStates();
    }

    private void initUI() {
        findViewById(R.id.done_btn).setOnClickListener(this);
        stateListView = (ListView) findViewById(R.id.defect_state_list);
        stateListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        stateAdapter = new ArrayAdapter<RJState>(getContext(), R.layout.list_defect_state_item, R.id.defect_state_checked_text, states);
        stateListView.setAdapter(stateAdapter);
        stateListView.setItemChecked(getSelected(), true);
        stateListView.setOnItemClickListener(this);

    }

    /**
     * Allowed targets for each status. Each listed case includes the current status itself, and
     * any other status, such as UNKNOWN, leaves the list empty.
     */
    private void initStates() {
        switch (currentState.getCode()) {
            case FRESH:
                states.add(new RJState(RJDefectStatus.FRESH, getString(R.string.state_fresh)));
                states.add(new RJState(RJDefectStatus.INPROGRESS, getString(R.string.state_in_progress)));
                break;
            case INPROGRESS:
                states.add(new RJState(RJDefectStatus.FRESH, getString(R.string.state_fresh)));
                states.add(new RJState(RJDefectStatus.INPROGRESS, getString(R.string.state_in_progress)));
                states.add(new RJState(RJDefectStatus.GIBDDRE, getString(R.string.state_gibdd_reply)));
                states.add(new RJState(RJDefectStatus.FIXED, getString(R.string.state_in_fixed)));
                break;
            case GIBDDRE:
                states.add(new RJState(RJDefectStatus.GIBDDRE, getString(R.string.state_gibdd_reply)));
                states.add(new RJState(RJDefectStatus.FIXED, getString(R.string.state_in_fixed)));
                break;
            case FIXED:
                states.add(new RJState(RJDefectStatus.INPROGRESS, getString(R.string.state_in_progress)));
                states.add(new RJState(RJDefectStatus.FIXED, getString(R.string.state_in_fixed)));
                break;
            case ACHTUNG:
                states.add(new RJState(RJDefectStatus.FIXED, getString(R.string.state_in_fixed)));
                states.add(new RJState(RJDefectStatus.ACHTUNG, getString(R.string.state_achtung)));
                states.add(new RJState(RJDefectStatus.PROSECUTOR, getString(R.string.state_prosecutor)));
                break;
            case PROSECUTOR:
                states.add(new RJState(RJDefectStatus.FIXED, getString(R.string.state_in_fixed)));
                states.add(new RJState(RJDefectStatus.ACHTUNG, getString(R.string.state_achtung)));
                states.add(new RJState(RJDefectStatus.PROSECUTOR, getString(R.string.state_prosecutor)));
                break;
            default:
                break;
        }
    }

    /**
     * Returns the index of the first entry equal to currentState, or states.size() if none
     * matches. For example, with INPROGRESS the list is FRESH, INPROGRESS, GIBDDRE, FIXED, so the
     * result is 1.
     */
    private int getSelected() {
        int i = 0;
        for (RJState rjState : states) {
            if (currentState.equals(rjState)) {
                break;
            }
            i++;
        }
        return i;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.done_btn:
                finish();
                break;
        }
    }

    private void setResult() {
        resultIntent.putExtra("extra_defect_state", selectedState);
        setResult(RESULT_OK, resultIntent);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A later tap replaces the earlier choice, so the last tap before finishing is the one
        // returned.
        selectedState = (RJState) adapterView.getItemAtPosition(i);
        setResult();
    }
}
