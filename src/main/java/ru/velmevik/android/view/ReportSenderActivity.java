/*
 * Two-field report screen whose address and index edits are bound by position to
 * EXTRA_REPORT_SENDER_ADDRESS and EXTRA_REPORT_SENDER_INDEX, so the id array and the key list must
 * stay in the same order.
 */
package ru.velmevik.android.view;

import android.os.Bundle;

import ru.velmevik.android.R;

/**
 * Edits the sender's post address and index. Both go back on every change, as ReportActivity reads
 * both.
 */
public class ReportSenderActivity extends BaseReportFormItemActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_report_sender_address);
		setTitle(R.string.sender_address_title);
		bindFields(new int[] {R.id.report_sender_address_edit, R.id.report_sender_index_edit}, EXTRA_REPORT_SENDER_ADDRESS, EXTRA_REPORT_SENDER_INDEX);
	}
}
