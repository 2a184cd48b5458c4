/*
 * Extends the photo grid so that its last cell adds a photo. A click there opens a two-item dialog
 * that starts the camera or the gallery activity from the base class. The result arrives in
 * onActivityResult under REQUEST_SELECT_IMG, where the chosen file becomes a DefectPhoto with its
 * EXIF position, is added to the adapter and is reported through setResult. Every access casts
 * getAdapter() to AbstractDefectPhotoAdapter, so the base class must supply that adapter type.
 */
package ru.velmevik.android.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.io.IOException;
import java.util.List;

import ru.velmevik.android.R;
import ru.velmevik.android.view.adapters.AbstractDefectPhotoAdapter;
import ru.velmevik.android.view.common.DefectPhoto;

/**
 * Photo grid whose last cell adds a photo, taken with the camera or picked in the gallery. Each
 * change is handed back through setResult().
 */
public abstract class AbstractAddablePhotoGridActivity extends AbstractPhotoGridActivity {

	/**
	 * Called after each added photo so that the subclass can hand the new list back to its caller.
	 */
	protected abstract void setResult();

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Only the last position reacts; clicks on existing photos do nothing here.
		if (position == adapterView.getCount() - 1) {
			showSelectPhotoDialog();
		}
	}

	private void showSelectPhotoDialog() {
		String[] items = {getString(R.string.make_a_photo), getString(R.string.select_from_gallery)};
		new AlertDialog.Builder(this).setTitle(R.string.select_photo)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is the camera entry, matching the order of the items array above.
						if (which == 0) {
							startCameraActivity();
						} else {
							startGalleryActivity();
						}
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SELECT_IMG) {
			if (resultCode == RESULT_OK) {
				String path = getSelectedPhotoPath(data);
				if (!TextUtils.isEmpty(path)) {
					// If EXIF cannot be read, the photo is still added with a null reader, so its
					// latitude and longitude stay 0.
					ExifInterface exifInterface = null;
					try {
						exifInterface = new ExifInterface(path);
					} catch (IOException e) {
						e.printStackTrace();
					}
					getPhotoAdapter().add(new DefectPhoto(path, exifInterface));
					setResult();
				}
			}
		} else {
			// Other request codes are left to the base class.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	protected void addPhotos(List photos) {
		if (photos != null) {
			for (Object photo : photos) {
				// Each element is cast, so a list holding anything but DefectPhoto throws
				// ClassCastException.
				getPhotoAdapter().add((DefectPhoto) photo);
			}
		}
	}

	@SuppressWarnings("rawtypes")
	protected List getDefectPhotoList() {
		return getPhotoAdapter().getDefectPhotoList();
	}

	private AbstractDefectPhotoAdapter getPhotoAdapter() {
		return (AbstractDefectPhotoAdapter) getAdapter();
	}
}
