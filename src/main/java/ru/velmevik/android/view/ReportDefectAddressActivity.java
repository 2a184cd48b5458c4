package ru.velmevik.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ru.velmevik.android.R;

/**
 * Edits the defect's address as the report gives it; the result is set on every change.
 */
public class ReportDefectAddressActivity extends BaseReportFormItemActivity {

	Intent resultIntent = new Intent();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_report_defect_address);
		setTitle(R.string.defect_address);

		EditText addressEdit = (EditText) findViewById(R.id.report_defect_address_edit);
		addressEdit.setText(getIntent().getStringExtra(EXTRA_REPORT_ADDRESS));
		addressEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				resultIntent.putExtra(EXTRA_REPORT_ADDRESS, editable.toString());
				setResult(RESULT_OK, resultIntent);
			}
		});
		initDoneBtn();
	}
}
