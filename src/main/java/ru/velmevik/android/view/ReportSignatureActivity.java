package ru.velmevik.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ru.velmevik.android.R;

/**
 * Edits the signature under the report; the result is set on every change.
 */
public class ReportSignatureActivity extends BaseReportFormItemActivity {

	Intent resultIntent = new Intent();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_report_signature);
		setTitle(R.string.signature);

		EditText signatureEdit = (EditText) findViewById(R.id.report_signature_edit_txt);
		signatureEdit.setText(getIntent().getStringExtra(EXTRA_REPORT_SIGNATURE));
		signatureEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				resultIntent.putExtra(EXTRA_REPORT_SIGNATURE, editable.toString());
				setResult(RESULT_OK, resultIntent);
			}
		});
		initDoneBtn();
	}
}
