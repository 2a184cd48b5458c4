package ru.velmevik.android.view.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import ru.velmevik.android.R;
import ru.velmevik.android.view.common.DefectPhoto;
import ru.velmevik.android.view.utils.AppUiUtils;

/**
 * Rows are the local photos followed by one "add photo" button.
 */
public class PhotoLocalAdapter extends AbstractDefectPhotoAdapter {

	private Context ctx;

	public PhotoLocalAdapter(Context ctx) {
		this.ctx = ctx;
	}

	public PhotoLocalAdapter(Context ctx, List<DefectPhoto> list) {
		this(ctx);
		// Items go through add() one by one rather than sharing the caller's list.
		for(DefectPhoto item : list) {
			add(item);
		}
	}

	@Override
	public int getCount() {
		// The +1 is the trailing add button; an empty list still shows one row.
		return photoList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Photos are decoded from their file path on every call.
		return getItemViewType(position) == PHOTO_TYPE ? AppUiUtils.decodeFile(photoList.get(position).getPath()) : ctx.getResources().getDrawable(R.drawable.widget_add_photo_btn);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.list_item_photo, null);
			view = (ImageView) convertView.findViewById(R.id.photo);
			convertView.setTag(view);
		} else {
			view = (ImageView)convertView.getTag();
		}

		if (getItemViewType(position) == PHOTO_TYPE) {
			view.setImageBitmap((Bitmap)getItem(position));
		} else {
			view.setImageDrawable((Drawable)getItem(position));
		}
		return convertView;
	}

	/**
	 * The position must be a photo, not the trailing button.
	 */
	public void remove(int position) {
		getDefectPhotoList().remove(position);
		notifyDataSetChanged();
	}
}
