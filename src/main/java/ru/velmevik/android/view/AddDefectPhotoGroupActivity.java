/*
 * Shows a two-page pager. Page 0 is an about view whose logo opens a web page in the browser and
 * twinkles on a timer. Page 1 is the starting page, with camera and gallery buttons. On creation
 * the stored credentials are checked in the background, and the user is sent to LoginGroupActivity
 * when the server answers false or reports a non-INTERNAL error. A photo taken or picked is passed
 * as "photo_path" to AddDefectActivity, which is started through the parent activity.
 */
package ru.velmevik.android.view;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import ru.velmevik.android.R;
import ru.velmevik.android.api.RJError;
import ru.velmevik.android.api.methods.RJResultCode;
import ru.velmevik.android.view.utils.AppUiUtils;
import ru.velmevik.android.view.utils.PrefUtils;

public class AddDefectPhotoGroupActivity extends AbstractRJActivity implements View.OnClickListener {

	private ViewPager viewPager;
	/**
	 * Both pages are inflated once in initUI and kept in these fields; the adapter hands out these
	 * same instances instead of inflating new ones.
	 */
	private View photoDefectView;
	private View aboutView;
	private AnimationDrawable logoAnimation;
	private ImageView logoImageView;
	/**
	 * Holds the latest timer in the chain, because each TwinkTimer replaces it when it finishes.
	 */
	private CountDownTimer twinkTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_defect_photo_group);
		new CheckAuthAsyncTask().execute();

		initUI();
		// The first twinkle comes 5 s after creation; later ones start 15 s apart, since each
		// finish starts the next timer right after starting the animation.
		twinkTimer = new TwinkTimer(5000).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The twinkle timer starts itself again, so it is stopped with the screen.
		twinkTimer.cancel();
	}

	private void initUI() {

		viewPager = (ViewPager) findViewById(R.id.activity_add_defect_view_pager);

		photoDefectView = LayoutInflater.from(getContext()).inflate(R.layout.view_add_defect_photo, null);
		aboutView = LayoutInflater.from(getContext()).inflate(R.layout.view_about, null);
		aboutView.findViewById(R.id.view_about_group_top).setVisibility(View.VISIBLE);
		aboutView.findViewById(R.id.view_about_mojo_logo).setVisibility(View.VISIBLE);
		logoImageView = (ImageView) aboutView.findViewById(R.id.view_about_mojo_logo);

		logoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.developer.example"));
				startActivity(browserIntent);
			}
		});

		photoDefectView.findViewById(R.id.main_take_photo_btn).setOnClickListener(this);
		photoDefectView.findViewById(R.id.main_gallery_photo_btn).setOnClickListener(this);

		viewPager.setAdapter(new ViewAdapter());
		// Item 1 is the photo page, so the screen opens on it, and the about page is reached by
		// swiping back to item 0.
		viewPager.setCurrentItem(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery and camera results are handled the same way: any OK result carries a photo path
		// into AddDefectActivity.
		switch (requestCode) {
			case REQUEST_SELECT_IMG:
				if (resultCode == RESULT_OK) {
					startAddDefectActivity(getSelectedPhotoPath(data));
				}
				break;
			case REQUEST_CAMERA:
				if (resultCode == RESULT_OK) {
					startAddDefectActivity(getSelectedPhotoPath(data));
				}
				break;
		}
	}

	private void startAddDefectActivity(String photoPath) {
		Intent i = new Intent(this, AddDefectActivity.class);
		i.putExtra("photo_path", photoPath);

		// The launch goes through getParent(), the activity embedding this one, rather than
		// through this activity itself.
		getParent().startActivity(i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.main_take_photo_btn:
				startCameraActivity();
				break;
			case R.id.main_gallery_photo_btn:
				startGalleryActivity();
				break;
		}
	}


	/**
	 * Verifies the stored login and password hash with the server; a false answer, or an error
	 * whose code is not INTERNAL, opens LoginGroupActivity and finishes this screen.
	 */
	private class CheckAuthAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private RJError error;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the client already holds the saved
			// credentials when checkAuthorization is called.
			getClient().setLoginAndHash(PrefUtils.getLogin(getContext()), PrefUtils.getPasswordHash(getContext()));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				return getClient().checkAuthorization();
			} catch (RJError e) {
				// The error is kept for onCancelled; cancel(false) makes the framework call
				// onCancelled instead of onPostExecute, so the null returned below is not
				// delivered as a result.
				error = e;
				cancel(false);
			}
			return null;
		}

		@Override
		protected void onCancelled() {


			// INTERNAL errors leave the user on this screen; every other result code shows the
			// error text and forces a new login.
			if (error.getResultCode() != RJResultCode.INTERNAL) {

				if (error != null) {
					error.printStackTrace();
					AppUiUtils.showNotification(getContext(), error.getMessage());
				}
				startActivity(new Intent(getContext(), LoginGroupActivity.class));
				finish();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				startActivity(new Intent(getContext(), LoginGroupActivity.class));
				finish();
			}
		}

	}

	// Plays the logo animation once and schedules the next run.
	private class TwinkTimer extends CountDownTimer {

		public TwinkTimer(long millisInFuture) {
			// The interval equals the duration, so nothing useful happens between start and end
			// and only onFinish does work.
			super(millisInFuture, millisInFuture);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			// Setting the animation resource as background is what makes getBackground() return an
			// AnimationDrawable, which the cast below relies on.
			logoImageView.setBackgroundResource(R.drawable.logo_anim);
			logoAnimation = (AnimationDrawable) logoImageView.getBackground();
			logoAnimation.start();

			// A worker thread waits 650 ms without blocking the UI, then posts back to the UI
			// thread, where views may be changed, to stop the animation and restore the static
			// logo after one short twinkle.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(650);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							logoAnimation.stop();
							logoImageView.setBackgroundResource(R.drawable.ic_umojo_logo);
						}
					});
				}
			}).start();

			// Reassigning the field makes onDestroy cancel this newest timer; cancelling the one
			// that just finished would not stop the chain.
			twinkTimer = new TwinkTimer(15000).start();
		}
	}

	/**
	 * Serves the two pre-inflated pages by position; each page's key object is the View itself.
	 */
	public class ViewAdapter extends PagerAdapter {

		private static final int VIEW_COUNT = 2;

		@Override
		public int getCount() {
			return VIEW_COUNT;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public Object instantiateItem(View collection, int position) {

			View view = null;
			// ViewPager only asks for positions below getCount(), so cases 0 and 1 cover every
			// call.
			switch (position) {
				case 0:
					view = aboutView;
					break;
				case 1:
					view = photoDefectView;
					break;
			}
			((ViewPager) collection).addView(view);
			// Returning the view itself as the page key is what lets isViewFromObject match pages
			// by identity.
			return view;
		}

		/**
		 * Removing only detaches the view; the field still references it, so instantiateItem can
		 * add the same instance again when the page comes back.
		 */
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);

		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Nothing is saved, because the pages are rebuilt from the fields each time the activity
		 * is created.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}

}
