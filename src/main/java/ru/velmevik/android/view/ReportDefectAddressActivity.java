/*
 * Single-field report screen that loads its layout and title, then binds the address edit to
 * EXTRA_REPORT_ADDRESS for both the starting value and the returned one.
 */
package ru.velmevik.android.view;

import android.os.Bundle;

import ru.velmevik.android.R;

/**
 * Edits the defect's address as the report gives it; the result is set on every change.
 */
public class ReportDefectAddressActivity extends BaseReportFormItemActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_report_defect_address);
		setTitle(R.string.defect_address);
		bindFields(new int[] {R.id.report_defect_address_edit}, EXTRA_REPORT_ADDRESS);
	}
}
