/*
 * Shows defect types in a single-choice list and returns the one picked. The adapter receives the
 * incoming "extra_type" value. Its checked-change callback stores the checked view's tag under
 * "extra_type" as the RESULT_OK result, and the done button only finishes.
 */
package ru.velmevik.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

import ru.velmevik.android.R;
import ru.velmevik.android.view.adapters.DefectTypeListAdapter;

public class DefectTypeActivity extends BaseTitledActivity implements View.OnClickListener {
    /**
     * Reused, so each check overwrites the previous choice.
     */
    Intent resultIntent = new Intent();
    private DefectTypeListAdapter defectTypeListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defect_type_list);
        setTitle(R.string.defect_type);

        findViewById(R.id.done_btn).setOnClickListener(this);

        ListView defectTypeListView = (ListView) findViewById(R.id.defect_tipe_list);
        defectTypeListAdapter = new DefectTypeListAdapter(this, getIntent().getParcelableExtra("extra_type"));
        defectTypeListAdapter.setCheckedChangeListener(new DefectTypeListAdapter.CheckedChangeListener() {
            @Override
            public void onCheckChanged(CheckedTextView view) {
                // The checked view's tag must be a Parcelable, as this cast requires.
                resultIntent.putExtra("extra_type", (Parcelable) view.getTag());
                setResult(RESULT_OK, resultIntent);
            }
        });
        defectTypeListView.setAdapter(defectTypeListAdapter);
        defectTypeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.done_btn:
                finish();
                break;
        }
    }
}
