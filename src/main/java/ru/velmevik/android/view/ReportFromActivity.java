/*
 * Edit screen for the report's sender. It prefills the field from "report_from", and after each
 * text change it stores the current text under the same key as an OK result. ReportActivity
 * therefore receives the latest value whenever this screen closes. If the text is never changed,
 * no result is set.
 */
package ru.velmevik.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ru.velmevik.android.R;

public class ReportFromActivity extends BaseReportFormItemActivity {

	Intent resultIntent = new Intent();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_report_from);
		setTitle(R.string.from);

		EditText fromEdit = (EditText) findViewById(R.id.report_from_edit_txt);
		fromEdit.setText(getIntent().getStringExtra("report_from"));
		fromEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The Editable itself is stored as a CharSequence, which ReportActivity reads back
				// with getCharSequenceExtra and converts to String.
				resultIntent.putExtra("report_from", editable);
				setResult(RESULT_OK, resultIntent);
			}
		});
		initDoneBtn();
	}

}
