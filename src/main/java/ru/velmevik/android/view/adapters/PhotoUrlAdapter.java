/*
 * Adapts a list of RJPictureLink to grid cells. Each cell is inflated from list_item_photo, with
 * its ImageView cached in the cell's tag, and its picture is fetched through the shared
 * ImagesLoader. The adapter keeps the list it was given, so later changes to that list show only
 * after the adapter is notified.
 */
package ru.velmevik.android.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import ru.velmevik.android.R;
import ru.velmevik.android.api.RJPictureLink;
import ru.velmevik.android.view.tools.ImagesLoader;

/**
 * Grid cells for remote pictures, each loaded through ImagesLoader.
 */
public class PhotoUrlAdapter extends BaseAdapter {

	private Context ctx;

	private List<RJPictureLink> urlList;

	public PhotoUrlAdapter(Context ctx, List<RJPictureLink> urlList) {
		this.ctx = ctx;
		this.urlList = urlList;
	}

	@Override
	public int getCount() {
		return urlList.size();
	}

	@Override
	public Object getItem(int position) {
		return urlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id does not stay with its picture when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.list_item_photo, null);
			view = (ImageView) convertView.findViewById(R.id.photo);
			// Caching the ImageView in the tag spares a findViewById call each time a recycled
			// cell is rebound.
			convertView.setTag(view);
		} else {
			view = (ImageView) convertView.getTag();
		}
		// A recycled cell is reloaded here every time. ImagesLoader tags the view with the new
		// URL, so a late download for the old URL is not shown.
		ImagesLoader.getDefaultImagesLoader(ctx).loadImage(view, urlList.get(position).getPictureLink());
		return convertView;
	}
}
