/*
 * Shows one photo full-screen, taken from the first extra found in this order: a Bitmap under
 * "extra_photo", a URL under "extra_photo_url" loaded through ImagesLoader, or a file path under
 * "photo_path" decoded by AppUiUtils. If more than one is present, only the first match is used.
 * With none of them, the activity finishes at once.
 */
package ru.velmevik.android.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import ru.velmevik.android.R;
import ru.velmevik.android.view.tools.ImagesLoader;
import ru.velmevik.android.view.utils.AppUiUtils;

public class PhotoViewActivity extends BaseTitledActivity {

	private ImageView photoImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_photo);
		setTitle(R.string.photo);

		photoImageView = (ImageView) findViewById(R.id.photo);

		if (getIntent().hasExtra("extra_photo")) {
			photoImageView.setImageBitmap(getIntent().<Bitmap> getParcelableExtra(
					"extra_photo"));
		} else if (getIntent().hasExtra("extra_photo_url")) {
			ImagesLoader.getDefaultImagesLoader(getContext()).loadImage(photoImageView,
					getIntent().getStringExtra("extra_photo_url"));
		} else if (getIntent().hasExtra("photo_path")) {
			photoImageView
					.setImageBitmap(AppUiUtils.decodeFile(getIntent().getStringExtra("photo_path")));
		} else {
			finish();
		}
	}

}
