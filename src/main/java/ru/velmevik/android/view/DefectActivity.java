/*
 * Displays one RJDefect received as the "extra_defect" extra and offers actions on it: a photo
 * grid, a PDF report, the defect's web page, social sharing and editing. Data flows one way from
 * the defect field into the views through updateUI, which is rerun whenever an edit result
 * replaces the defect or its state. State changes are saved to the local database and broadcast.
 * The outcome is passed to this activity's caller as RESULT_DEFECT_UPDATED or
 * RESULT_DEFECT_DELETED.
 */
package ru.velmevik.android.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import ru.velmevik.android.R;
import ru.velmevik.android.api.RJDefect;
import ru.velmevik.android.api.RJHostsFactory;
import ru.velmevik.android.api.RJPictureLink;
import ru.velmevik.android.api.RJState;
import ru.velmevik.android.view.tools.ExternalStorageUtils;
import ru.velmevik.android.view.tools.ImagesLoader;
import ru.velmevik.android.view.utils.AppUiUtils;
import ru.velmevik.android.view.utils.DbUtils;
import ru.velmevik.android.view.widgets.FlatButton;

public class DefectActivity extends BaseTitledActivity implements View.OnClickListener {

	/**
	 * Local request code; it only has to differ from the other requests this activity starts.
	 */
	private static final int REQUEST_DEFECT_EDIT = 1;

	/**
	 * Replaced as a whole when the edit screen returns a new copy; every view is filled from it.
	 */
	private RJDefect defect;

	private ImageView photoImageView;
	private TextView photoCountText;
	private TextView dateTextView;
	private TextView typeTextView;
	private TextView addressTextView;
	private TextView statusTextView;
	private TextView commentTextView;
	private ImageView defectTypeImg;
	private ImageView defectStatusImg;
	private ViewGroup rootViewGroup;
	private FlatButton reportButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first because setTitle below looks up its title view in this layout.
		setContentView(R.layout.activity_defect);

		// initData runs before initUI because updateUI, called at the end of initUI, reads the
		// defect.
		initData();
		initUI();
		setTitle(R.string.defect);
	}

	private void initUI() {
		photoImageView = (ImageView) findViewById(R.id.defect_img);
		photoCountText = (TextView) findViewById(R.id.defect_photo_count);
		dateTextView = (TextView) findViewById(R.id.defect_date_text_view);
		typeTextView = (TextView) findViewById(R.id.defect_type_txt);
		addressTextView = (TextView) findViewById(R.id.defect_address_text);
		statusTextView = (TextView) findViewById(R.id.defect_status_text);
		commentTextView = (TextView) findViewById(R.id.defect_comment_text);

		defectTypeImg = (ImageView) findViewById(R.id.defect_type_img);
		defectStatusImg = (ImageView) findViewById(R.id.defect_status_img);

		findViewById(R.id.defect_photo_layout).setOnClickListener(this);
		findViewById(R.id.defect_show_on_site).setOnClickListener(this);
		findViewById(R.id.defect_twitter).setOnClickListener(this);
		findViewById(R.id.defect_facebook).setOnClickListener(this);
		findViewById(R.id.defect_vkontakte).setOnClickListener(this);
		reportButton = (FlatButton)findViewById(R.id.defect_report_btn);
		reportButton.setFirstLineTextTypeFace(Typeface.DEFAULT_BOLD);
		reportButton.setOnClickListener(this);
		findViewById(R.id.defect_edit_btn).setOnClickListener(this);

		updateUI();
		typeTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_arrow), null, null, null);
	}

	/**
	 * Refills every view from the current defect; it only writes to views, so it can be rerun
	 * after each edit result.
	 */
	private void updateUI() {
		statusTextView.setText(defect.getStatusDescription());
		defectStatusImg.setImageResource(AppUiUtils.getStatusImg(defect.getStatus()));

		photoCountText.setText(String.valueOf(defect.getPhotoCount()));
		addressTextView.setText(defect.getAddress().getAddress());
		dateTextView.setText(MAIN_FORMAT.format(defect.getDateCreated()));
		typeTextView.setText(defect.getDefectTypeDescription());
		defectTypeImg.setImageResource(AppUiUtils.getTypeImg(defect.getDefectType()));

		// A null or empty comment hides the view, so no blank line is left in the layout.
		if (!TextUtils.isEmpty(defect.getCommentFresh())) {
			commentTextView.setVisibility(View.VISIBLE);
			commentTextView.setText(defect.getCommentFresh());
		} else {
			commentTextView.setVisibility(View.GONE);
		}

		ImagesLoader.getDefaultImagesLoader(this).loadImage(photoImageView, defect.getFirstSmallFreshUrl());
	}

	private void initData() {
		defect = getIntent().getParcelableExtra("extra_defect");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.defect_photo_layout:
				startDefectPhotoActivity();
				break;
			case R.id.defect_report_btn:
				startReportFormActivity();
				break;
			case R.id.defect_vkontakte:
				startVkActivity();
				break;
			case R.id.defect_facebook:
				startFacebookActivity();
				break;
			case R.id.defect_twitter:
				startTwitterActivity();
				break;
			case R.id.defect_show_on_site:
				startSiteActivity();
				break;
			case R.id.defect_edit_btn:
				startDefectEditActivity();
				break;
		}
	}

	/**
	 * Each sharing screen receives only the defect id, not the whole defect.
	 */
	private void startFacebookActivity() {
		Intent i = new Intent(getContext(), SocialFbActivity.class);
		i.putExtra("defect_id", defect.getDefectId());
		startActivity(i);
	}

	private void startReportFormActivity() {
		// The report is looked up by defect id, e.g. id 42 looks for "42.pdf" in the storage
		// directory; an existing file is opened at once, otherwise ReportActivity is started with
		// the id and address.
		String filePath = ExternalStorageUtils.getStorageDir(getContext()) + "/" + defect.getDefectId() + ".pdf";
		File report = new File(filePath);

		if (report.exists()) {
			startPdfActivity(report.getAbsolutePath());
		} else {
			Intent i = new Intent(getContext(), ReportActivity.class);
			i.putExtra("defect_id", defect.getDefectId());
			i.putExtra("extra_defect_address", defect.getAddress().getAddress());
			startActivity(i);
		}
	}

	private void startDefectEditActivity() {
		// The full defect is passed so the edit screen starts from the shown values; its answer
		// comes back in onActivityResult under REQUEST_DEFECT_EDIT.
		Intent i = new Intent(getContext(), EditDefectActivity.class);
		i.putExtra("extra_defect", defect);
		startActivityForResult(i, REQUEST_DEFECT_EDIT);
	}

	private void startSiteActivity() {
		// The page address is the web server base plus the id between slashes, e.g. id 42 gives
		// the base followed by "/42/"; whatever app handles ACTION_VIEW opens it.
		String url = RJHostsFactory.getWebServer() + "/" + defect.getDefectId() + "/";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	private void startDefectPhotoActivity() {
		Intent i = new Intent(getContext(), PhotoUrlGridGridActivity.class);
		// Copying into an ArrayList gives the extra a concrete Serializable list type whatever
		// list type getPicturesSmall returns.
		ArrayList<RJPictureLink> photoUrls = new ArrayList<RJPictureLink>();
		photoUrls.addAll(defect.getPicturesSmall());
		i.putExtra("extra_photo_urls", photoUrls);
		startActivity(i);
	}

	private void startVkActivity() {
		Intent i = new Intent(getContext(), SocialVKActivity.class);
		i.putExtra("defect_id", defect.getDefectId());
		startActivity(i);
	}

	private void startTwitterActivity() {
		Intent i = new Intent(getContext(), SocialTwitterActivity.class);
		i.putExtra("defect_id", defect.getDefectId());
		startActivity(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case REQUEST_DEFECT_EDIT:
				if (resultCode == RESULT_DEFECT_UPDATED) {

					// A returned copy replaces the local defect, is shown at once, and is handed
					// to the caller with RESULT_DEFECT_UPDATED.
					if (data.hasExtra("extra_defect")) {
						defect = data.getParcelableExtra("extra_defect");
						updateUI();
						setUpdatedResult();
					}
					// A new state is written onto the current defect, which may be the copy just
					// received, saved to the local database, and announced through the
					// ACTION_STATE_UPDATE broadcast with the state attached.
					if (data.hasExtra("extra_defect_state")) {
						RJState state = data.getParcelableExtra("extra_defect_state");
						defect.setStatus(state.getCode());
						defect.setStatusDescription(state.getName());
						DbUtils.saveOrUpdateDefect(getContext(), defect);

						updateUI();
						sendBroadcast(new Intent("ru.velmevik.android.ACTION_STATE_UPDATE").putExtra("extra_defect_state", state));
						// A state change ends with RESULT_DEFECT_DELETED, so the list drops the
						// defect from its tab; it replaces the RESULT_DEFECT_UPDATED set above
						// when both extras arrive.
						setResult(RESULT_DEFECT_DELETED);
					}
				} else if (resultCode == RESULT_DEFECT_DELETED) {
					// A deletion passes RESULT_DEFECT_DELETED up and closes this screen, since there
					// is nothing left to show.
					setResult(RESULT_DEFECT_DELETED);
					finish();
				}
				break;

			default:
				// Request codes other than REQUEST_DEFECT_EDIT are left to the superclass.
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * Returns the edited defect with RESULT_DEFECT_UPDATED so the caller can replace its own copy.
	 */
	private void setUpdatedResult() {
		Intent i = new Intent();
		i.putExtra("extra_defect", defect);
		setResult(RESULT_DEFECT_UPDATED, i);
	}

}
