/*
 * Single-field report screen that binds its signature edit to EXTRA_REPORT_SIGNATURE, reads the
 * value from the starting intent and writes it to the result on each change.
 */
package ru.velmevik.android.view;

import android.os.Bundle;

import ru.velmevik.android.R;

/**
 * Edits the signature under the report; the result is set on every change.
 */
public class ReportSignatureActivity extends BaseReportFormItemActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_report_signature);
		setTitle(R.string.signature);
		bindFields(new int[] {R.id.report_signature_edit_txt}, EXTRA_REPORT_SIGNATURE);
	}
}
