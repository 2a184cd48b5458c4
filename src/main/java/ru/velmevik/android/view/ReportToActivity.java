/*
 * Edits one text value for a report form. The value arrives in the launching intent's "report_to"
 * extra and is shown in an edit field. Every edit writes the field's content back under the same
 * key into a result intent marked RESULT_OK. The done button is set up by the base class.
 */
package ru.velmevik.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ru.velmevik.android.R;

public class ReportToActivity extends BaseReportFormItemActivity {
    /**
     * One intent is kept for the life of the screen, so each edit overwrites the previous
     * "report_to" extra instead of building a new result.
     */
    Intent resultIntent = new Intent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_to_cheif);
        setTitle(R.string.to_chief);

        final EditText toEdit = (EditText) findViewById(R.id.report_to_chief_edit_txt);
        toEdit.setText(getIntent().getStringExtra("report_to"));
        toEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The Editable is stored as a CharSequence extra. This class sets a result only
                // from this callback, so leaving the screen without editing sets no result here.
                resultIntent.putExtra("report_to", editable);
                setResult(RESULT_OK, resultIntent);
            }
        });

        initDoneBtn();
    }
}
