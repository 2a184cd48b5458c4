/*
 * Shows one grid of photos for editing a defect: server photos first, then local photos held by
 * the superclass, then one add-photo button at the end. getItemViewType sorts positions into those
 * three groups, and posInDrawable shifts an index into the local list, which getItem, getView and
 * remove all rely on. Removing a server photo records its link in deletedPhotos and removes its
 * cached image file.
 */
package ru.velmevik.android.view.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import ru.velmevik.android.R;
import ru.velmevik.android.api.RJPictureLink;
import ru.velmevik.android.view.tools.ImagesLoader;
import ru.velmevik.android.view.utils.AppUiUtils;

public class PhotoEditAdapter extends AbstractDefectPhotoAdapter {

	/**
	 * Must differ from every type the superclass reports for local rows, because getItem and
	 * getView branch on PHOTO_TYPE, URL_TYPE and anything else.
	 */
	private final static int URL_TYPE = 3;

	/**
	 * Used to inflate rows and to reach the image loader and drawable resources.
	 */
	private Context ctx;

	/**
	 * Set only by the two-argument constructor, and read by getCount, getItemViewType and
	 * posInDrawable.
	 */
	private List<RJPictureLink> urlList;

	/**
	 * Server links removed through remove(), in removal order, returned by getDeletedPhotos.
	 */
	private LinkedList<RJPictureLink> deletedPhotos = new LinkedList<RJPictureLink>();

	/**
	 * The view type of the row bound most recently by getView. It is one field for the whole
	 * adapter, not one per recycled view.
	 */
	private int type;

	public PhotoEditAdapter(Context ctx) {
		this.ctx = ctx;
	}

	public PhotoEditAdapter(Context ctx, List<RJPictureLink> urlList) {
		this(ctx);
		this.urlList = urlList;
	}

	public void add(List<RJPictureLink> urlList) {
		this.urlList.addAll(urlList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The extra 1 is the add-photo button. For example, 2 links and 3 local photos give 6
		// rows, and the button is at position 5.
		return urlList.size() + getDefectPhotoList().size() + 1;
	}

	@Override
	public Object getItem(int position) {
		int type = getItemViewType(position);
		// Server rows return the link itself, local rows return a freshly decoded bitmap, and the
		// last row returns the add-button drawable.
		return type == URL_TYPE ? urlList.get(position) : type == PHOTO_TYPE ? AppUiUtils.decodeFile(getDefectPhotoList().get(posInDrawable(position)).getPath()) : ctx.getResources().getDrawable(
				R.drawable.widget_add_photo_btn);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view;
		// A recycled view is reused only if the row bound last had the same type as this one;
		// otherwise a new row is inflated.
		if (convertView != null && type == getItemViewType(position)) {
			view = (ImageView) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.list_item_photo, null);
			view = (ImageView) convertView.findViewById(R.id.photo);
			convertView.setTag(view);
		}

		// Recorded before binding, so the next getView call can compare against it.
		type = getItemViewType(position);
		if (type == URL_TYPE) {
			ImagesLoader.getDefaultImagesLoader(ctx).loadImage(view, ((RJPictureLink) getItem(position)).getPictureLink());
		} else if (type == PHOTO_TYPE) {
			view.setImageBitmap((Bitmap) getItem(position));
		} else {
			view.setImageDrawable((Drawable) getItem(position));
		}

		return convertView;
	}

	private int posInDrawable(int position) {
		// With 2 links, position 3 maps to local index 1.
		return position - urlList.size();
	}

	@Override
	public int getItemViewType(int position) {

		// Positions past the links are shifted before asking the superclass, so the superclass
		// sees indexes of its own list.
		return urlList.size() > position ? URL_TYPE : super.getItemViewType(posInDrawable(position));
	}

	public void remove(int position) {
		if (getItemViewType(position) == URL_TYPE) {
			RJPictureLink entity = urlList.remove(position);
			deletedPhotos.add(entity);
			// The cached file is deleted only when the image loader reports a cached copy of that
			// link.
			if (ImagesLoader.getDefaultImagesLoader(ctx).hasCachedImage(entity.getPictureLink())) {
				File file = ImagesLoader.getDefaultImagesLoader(ctx).getCachedImageFile(entity.getPictureLink());
				file.delete();
			}
		} else {
			// The add-button position does not map to an index in the local list.
			getDefectPhotoList().remove(posInDrawable(position));
		}
		notifyDataSetChanged();
	}

	public List<RJPictureLink> getDeletedPhotos() {
		return deletedPhotos;
	}
}
