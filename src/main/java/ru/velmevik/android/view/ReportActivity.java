/*
 * Collects the fields of a report about a defect (recipient, sender, sender address, defect
 * address and signature) and requests a PDF of it. The form starts from the defect id and address
 * in the intent, and a form saved in DbUtils replaces it when one exists. Each field button opens
 * its own editor activity for a result. Every accepted result updates reportForm, saves it and
 * refreshes the buttons. An empty recipient triggers a server lookup that fills it in, and the
 * done button fetches the PDF to external storage and opens it.
 */
package ru.velmevik.android.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import ru.velmevik.android.R;
import ru.velmevik.android.api.RJError;
import ru.velmevik.android.api.methods.useraction.GetGIBDDHeadRequest;
import ru.velmevik.android.api.methods.useraction.GetGIBDDHeadResponse;
import ru.velmevik.android.api.methods.useraction.GetGIBDDPdfRequest;
import ru.velmevik.android.api.methods.useraction.GetGIBDDPdfResponse;
import ru.velmevik.android.view.common.ReportForm;
import ru.velmevik.android.view.tools.ExternalStorageUtils;
import ru.velmevik.android.view.utils.AppUiUtils;
import ru.velmevik.android.view.utils.DbUtils;
import ru.velmevik.android.view.utils.PrefUtils;
import ru.velmevik.android.view.widgets.FlatButton;

public class ReportActivity extends BaseTitledActivity implements View.OnClickListener {

	/**
	 * Request codes that tell onActivityResult which field editor returned.
	 */
	public static final int REQUEST_SENDER_ADDRESS = 3;
	public static final int REQUEST_DEFECT_SIGNATURE = 5;
	public static final int REQUEST_DEFECT_ADDRESS = 4;
	public static final int REQUEST_FROM = 2;
	public static final int REQUEST_TO = 1;

	private FlatButton toCheifBtn;
	private FlatButton fromBtn;
	private FlatButton senderAddressBtn;
	private FlatButton defectAddressBtn;
	private FlatButton signatureBtn;
	private ReportForm reportForm = new ReportForm();
	/**
	 * Key for the database lookup and both server requests, and also the PDF file name.
	 */
	private String defectId;
	/**
	 * Target file path, set in requestPdf and again in the task, then read by onPostExecute to
	 * open the file.
	 */
	private String fileName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		setTitle(R.string.report);

		defectId = getIntent().getStringExtra("defect_id");
		// These intent values survive only when no form is saved for this defect; a saved form
		// replaces the whole object, including its own defect address.
		reportForm.setDefectId(defectId);
		reportForm.setDefectAddress(getIntent().getStringExtra("extra_defect_address"));

		ReportForm dbReportForm = DbUtils.getReportFormById(getContext(), defectId);

		if (dbReportForm != null) {
			reportForm = dbReportForm;
		}
		intitUI();
	}

	private void intitUI() {
		toCheifBtn = (FlatButton) findViewById(R.id.report_to_chief_btn);
		fromBtn = (FlatButton) findViewById(R.id.report_from_btn);
		senderAddressBtn = (FlatButton) findViewById(R.id.report_address_btn);
		defectAddressBtn = (FlatButton) findViewById(R.id.report_defect_address_btn);
		signatureBtn = (FlatButton) findViewById(R.id.report_signature_btn);

		toCheifBtn.setOnClickListener(this);
		fromBtn.setOnClickListener(this);
		senderAddressBtn.setOnClickListener(this);
		defectAddressBtn.setOnClickListener(this);
		signatureBtn.setOnClickListener(this);

		defectAddressBtn.setSecondLineText(reportForm.getDefectAddress());
		updateButtonsText();
		findViewById(R.id.done_btn).setOnClickListener(this);
	}

	private void updateButtonsText() {
		// An empty signature is filled from the one kept in preferences, so a signature entered
		// once is reused for later reports.
		if (TextUtils.isEmpty(reportForm.getSignature())) {
			String signature = PrefUtils.getUserSignature(getContext());
			if (!TextUtils.isEmpty(signature)) {
				reportForm.setSignature(signature);
			}
		}
		toCheifBtn.setSecondLineText(reportForm.getTo());
		fromBtn.setSecondLineText(reportForm.getFrom());
		senderAddressBtn.setSecondLineText(reportForm.getFullPostAddress());
		defectAddressBtn.setSecondLineText(reportForm.getDefectAddress());
		signatureBtn.setSecondLineText(reportForm.getSignature());

		// This runs after each accepted editor result too, so the server lookup is started again
		// whenever the recipient is still empty.
		if (TextUtils.isEmpty(reportForm.getTo())) {
			new GetGibddHeadAsyncTask().execute();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.report_to_chief_btn:
			startReportToActivity();
			break;
		case R.id.report_from_btn:
			startReportFromActivity();
			break;
		case R.id.report_address_btn:
			startReportAddressActivity();
			break;
		case R.id.report_defect_address_btn:
			startDefectAddressActivity();
			break;
		case R.id.report_signature_btn:
			startSignatureActivity();
			break;
		case R.id.done_btn:
			requestPdf();
			break;

		}
	}

	private void requestPdf() {

		// The path is built only when storage is writable and a directory is returned; for
		// example, defect id "42" with directory "/x" gives "/x/42.pdf". Any other case shows the
		// cant_save_file notice.
		if (ExternalStorageUtils.isStorageWriteable()) {
			String path = ExternalStorageUtils.getStorageDir(getContext());
			if (path != null) {
				fileName = path + "/" + defectId + ".pdf";
				new GetPdfAsyncTask().execute(fileName);
				// Returning here skips the failure notice below.
				return;
			}

		}

		AppUiUtils.showNotification(getContext(), R.string.cant_save_file);
	}

	private void startReportAddressActivity() {
		Intent intent = new Intent(getContext(), ReportSenderActivity.class);
		intent.putExtra("extra_sender_index", reportForm.getSenderIdx());
		intent.putExtra("extra_sender_address", reportForm.getSenderAddress());
		startActivityForResult(intent, REQUEST_SENDER_ADDRESS);
	}

	private void startReportFromActivity() {
		Intent intent = new Intent(getContext(), ReportFromActivity.class);
		intent.putExtra("report_from", reportForm.getFrom());
		startActivityForResult(intent, REQUEST_FROM);
	}

	private void startReportToActivity() {
		Intent intent = new Intent(getContext(), ReportToActivity.class);
		intent.putExtra("report_to", reportForm.getTo());
		startActivityForResult(intent, REQUEST_TO);
	}

	private void startDefectAddressActivity() {
		Intent intent = new Intent(getContext(), ReportDefectAddressActivity.class);
		intent.putExtra("extra_defect_address", reportForm.getDefectAddress());
		startActivityForResult(intent, REQUEST_DEFECT_ADDRESS);
	}

	private void startSignatureActivity() {
		Intent intent = new Intent(getContext(), ReportSignatureActivity.class);
		intent.putExtra("extra_defect_signature", reportForm.getSignature());
		startActivityForResult(intent, REQUEST_DEFECT_SIGNATURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled editors change nothing and nothing is saved.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case REQUEST_TO:
				// Editors return their values as CharSequence extras, which are converted to
				// String for the form.
				reportForm.setTo(data.getCharSequenceExtra("report_to").toString());
				break;
			case REQUEST_FROM:
				reportForm.setFrom(data.getCharSequenceExtra("report_from").toString());
				break;
			case REQUEST_SENDER_ADDRESS:
				reportForm.setSenderAddress(data.getCharSequenceExtra("extra_sender_address")
						.toString());
				reportForm
						.setSenderIdx(data.getCharSequenceExtra("extra_sender_index").toString());
				break;
			case REQUEST_DEFECT_ADDRESS:
				reportForm.setDefectAddress(data.getCharSequenceExtra("extra_defect_address")
						.toString());
				break;
			case REQUEST_DEFECT_SIGNATURE:
				reportForm.setSignature(data.getCharSequenceExtra("extra_defect_signature")
						.toString());
				// Stored as the default signature, which updateButtonsText applies to forms that
				// have none.
				PrefUtils.saveSignature(getContext(), reportForm.getSignature());
				break;
			default:
				break;
			}

			// The form is saved after any OK result, including one with an unknown request code.
			DbUtils.saveReportForm(getContext(), reportForm);
			updateButtonsText();
		}
	}

	/**
	 * Fetches the recipient for this defect from the server behind a cancelable progress dialog.
	 */
	private class GetGibddHeadAsyncTask extends AsyncTask<Void, Void, GetGIBDDHeadResponse> {

		private RJError error;
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(getContext(), "",
					getString(R.string.please_wait), true, true);

		}

		@Override
		protected GetGIBDDHeadResponse doInBackground(Void... voids) {
			GetGIBDDHeadResponse response = null;

			GetGIBDDHeadRequest request = new GetGIBDDHeadRequest(defectId);

			try {
				response = (GetGIBDDHeadResponse) getClient().performRequest(request);
			} catch (RJError e) {
				e.printStackTrace();
				error = e;
				// Cancelling sends completion to onCancelled, which shows the error and dismisses
				// the dialog.
				cancel(false);
			}
			return response;
		}

		@Override
		protected void onPostExecute(GetGIBDDHeadResponse getGIBDDHeadResponse) {

			// Post and name are joined with a space; when both are empty the result is a single
			// space, which the check below rejects, so the form keeps its empty recipient.
			String reportTo = getGIBDDHeadResponse.getDative().getPost() + " "
					+ getGIBDDHeadResponse.getDative().getName();
			if (!TextUtils.isEmpty(reportTo) && !reportTo.equals(" ")) {
				reportForm.setTo(reportTo);
				toCheifBtn.setSecondLineText(reportTo);
				// Persists the looked-up recipient, so later visits skip the lookup.
				DbUtils.saveReportForm(getContext(), reportForm);
			}
			progressDialog.dismiss();
		}

		@Override
		protected void onCancelled() {
			if (error != null) {
				AppUiUtils.showNotification(getContext(), error.getMessage());
				error.printStackTrace();
			}
			progressDialog.dismiss();
			cancel(false);
		}
	}

	/**
	 * Builds a PDF request from the current form fields and the target path, behind a cancelable
	 * progress dialog; on success the file at that path is opened.
	 */
	private class GetPdfAsyncTask extends AsyncTask<String, Void, GetGIBDDPdfResponse> {

		private RJError error;
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.please_wait),
					true, true);
		}

		@Override
		protected GetGIBDDPdfResponse doInBackground(String... strings) {
			GetGIBDDPdfResponse response = null;

			// Reassigns the outer field from the argument, which is the same path that requestPdf
			// set.
			fileName = strings[0];

			GetGIBDDPdfRequest request = new GetGIBDDPdfRequest(defectId, reportForm.getTo(),
					reportForm.getFrom(), reportForm.getFullPostAddress(),
					reportForm.getDefectAddress(), reportForm.getSignature(), strings[0]);
			try {
				response = (GetGIBDDPdfResponse) getClient().performRequest(request);
			} catch (RJError e) {
				error = e;
				cancel(false);
			}
			return response;
		}

		@Override
		protected void onCancelled() {
			if (error != null) {
				AppUiUtils.showNotification(getContext(), error.getMessage());
				error.printStackTrace();
			}

			progressDialog.dismiss();
			cancel(false);
		}

		@Override
		protected void onPostExecute(GetGIBDDPdfResponse getGIBDDPdfResponse) {
			progressDialog.dismiss();
			// Opens the file at fileName; the response content itself is not inspected.
			startPdfActivity(fileName);
		}
	}
}
