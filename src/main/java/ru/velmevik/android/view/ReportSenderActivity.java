package ru.velmevik.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ru.velmevik.android.R;

/**
 * Edits the sender's post address and index. Both go back on every change, as ReportActivity reads
 * both.
 */
public class ReportSenderActivity extends BaseReportFormItemActivity {

	Intent resultIntent = new Intent();

	private EditText addressEdit;

	private EditText indexEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_report_sender_address);
		setTitle(R.string.sender_address_title);

		addressEdit = (EditText) findViewById(R.id.report_sender_address_edit);
		indexEdit = (EditText) findViewById(R.id.report_sender_index_edit);
		addressEdit.setText(getIntent().getStringExtra(EXTRA_REPORT_SENDER_ADDRESS));
		indexEdit.setText(getIntent().getStringExtra(EXTRA_REPORT_SENDER_INDEX));

		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				resultIntent.putExtra(EXTRA_REPORT_SENDER_ADDRESS, addressEdit.getText().toString());
				resultIntent.putExtra(EXTRA_REPORT_SENDER_INDEX, indexEdit.getText().toString());
				setResult(RESULT_OK, resultIntent);
			}
		};
		addressEdit.addTextChangedListener(watcher);
		indexEdit.addTextChangedListener(watcher);
		initDoneBtn();
	}
}
