/*
 * Shows a grid of remote photo links passed in "extra_photo_urls". A tap starts PhotoViewActivity
 * with a URL to load. That URL is the original-size picture that DbUtils holds for the same defect
 * and position, or else the tapped small link.
 */
package ru.velmevik.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import ru.velmevik.android.api.RJPictureLink;
import ru.velmevik.android.view.adapters.PhotoUrlAdapter;
import ru.velmevik.android.view.utils.DbUtils;

public class PhotoUrlGridGridActivity extends AbstractPhotoGridActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	void initAdapter() {
		List<RJPictureLink> photoUrlList = getIntent().<RJPictureLink> getParcelableArrayListExtra(
				"extra_photo_urls");
		setPhotoAdapter(new PhotoUrlAdapter(getContext(), photoUrlList));

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = new Intent(getContext(), PhotoViewActivity.class);

		RJPictureLink smallPhotoLink = (RJPictureLink) adapterView.getItemAtPosition(position);
		// Looks up the full-size link by defect id and grid position; a null result falls back to
		// the small picture's own link.
		RJPictureLink originalPhotoLink = DbUtils.getOriginalPicture(getContext(),
				smallPhotoLink.getDefectId(), position);

		intent.putExtra("extra_photo_url", originalPhotoLink != null ? originalPhotoLink
				.getPictureLink() : smallPhotoLink.getPictureLink());

		startActivity(intent);
	}

}
