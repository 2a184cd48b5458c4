/*
 * Shared setup for single-field report screens. Subclasses set their layout and then call
 * bindFields with matching arrays of view ids and extra keys. Values come in through the starting
 * intent and go out through a result intent that is refreshed on every edit, so the done button
 * only has to finish.
 */
package ru.velmevik.android.view;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import ru.velmevik.android.R;

/**
 * Base of the screens that edit one field of the report form; done_btn closes the screen, the
 * result having been set on every change.
 */
public abstract class BaseReportFormItemActivity extends BaseTitledActivity {

    protected void initDoneBtn() {
        findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows each extra of the starting intent in its field and, on every change, hands all the
     * fields back under the same extras; then sets up done_btn.
     */
    protected void bindFields(int[] editIds, final String... extras) {
        // One intent is reused for every change, so each edit overwrites all of the values
        // together.
        final Intent resultIntent = new Intent();
        final EditText[] edits = new EditText[editIds.length];
        for (int i = 0; i < edits.length; i++) {
            edits[i] = (EditText) findViewById(editIds[i]);
            edits[i].setText(getIntent().getStringExtra(extras[i]));
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every field is rewritten, not just the edited one, so a caller that reads
                // several extras always gets all of them.
                for (int i = 0; i < edits.length; i++) {
                    resultIntent.putExtra(extras[i], edits[i].getText().toString());
                }
                // Until the first edit no result is set, so leaving without a change returns
                // RESULT_CANCELED.
                setResult(RESULT_OK, resultIntent);
            }
        };
        for (EditText edit : edits) {
            edit.addTextChangedListener(watcher);
        }
        initDoneBtn();
    }
}
