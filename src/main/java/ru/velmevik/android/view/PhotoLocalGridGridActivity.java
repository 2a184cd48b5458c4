/*
 * Shows the photos received from the caller in a grid. The last cell is handed to the parent
 * class's add handling. Tapping a photo opens it full-screen in PhotoViewActivity. A long press on
 * a photo records its position and opens a context menu. Choosing delete removes that position
 * from the adapter and republishes the result.
 */
package ru.velmevik.android.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import ru.velmevik.android.R;
import ru.velmevik.android.view.adapters.PhotoLocalAdapter;
import ru.velmevik.android.view.common.DefectPhoto;

/**
 * Grid of local photos passed in "extra_photos", with the last cell acting as the add
 * button. Every change is returned to the caller under the same key.
 */
public class PhotoLocalGridGridActivity extends AbstractAddablePhotoGridActivity implements
		AdapterView.OnItemLongClickListener {

	private PhotoLocalAdapter adapter;
	/**
	 * Reused result intent; each setResult call overwrites its "extra_photos" extra, so the caller
	 * gets the latest list.
	 */
	protected Intent result = new Intent();
	/**
	 * Position chosen by the last long press on a photo; reset to INVALID_POSITION once the delete
	 * item has been handled.
	 */
	private int deletedPosition = AdapterView.INVALID_POSITION;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		registerForContextMenu(getPhotoGrid());
		getPhotoGrid().setOnItemLongClickListener(this);
	}

	@Override
	void initAdapter() {
		setPhotoAdapter(new PhotoLocalAdapter(this));
		// The adapter is kept with its concrete type so deletePhoto can call remove on it.
		adapter = (PhotoLocalAdapter) getAdapter();
		addPhotos(getIntent().<DefectPhoto> getParcelableArrayListExtra("extra_photos"));
	}

	@Override
	protected void setResult() {
		// Copies the current list into a new ArrayList, so the extra holds the list as it is at
		// this moment.
		result.putExtra("extra_photos", new ArrayList<DefectPhoto>(getDefectPhotoList()));
		setResult(RESULT_OK, result);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Positions below count - 1 are photos. For example, with 3 photos plus the add cell, the
		// count is 4: positions 0 to 2 open the viewer, and 3 goes to the parent's add handling.
		if (position < (adapterView.getCount() - 1)) {
			Intent intent = new Intent(getContext(), PhotoViewActivity.class);
			// The local adapter's items are Bitmaps, which PhotoViewActivity reads from
			// "extra_photo" before any other extra.
			intent.putExtra("extra_photo", (Bitmap) adapterView.getItemAtPosition(position));
			startActivity(intent);
		} else {
			super.onItemClick(adapterView, view, position, id);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_menu_photo_edit, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean res = false;
		switch (item.getItemId()) {
		case R.id.menu_photo_delete:
			// deletedPosition was set by onItemLongClick just before it opened this menu.
			deletePhoto(deletedPosition);
			deletedPosition = AdapterView.INVALID_POSITION;
			res = true;
			break;
		default:
			res = super.onContextItemSelected(item);
		}
		return res;
	}

	private void deletePhoto(int position) {
		adapter.remove(position);
		// Republishes the result so the caller sees the shortened list even if the user leaves
		// right away.
		setResult();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
		// A long press on the add cell opens no menu, but the press is still reported as handled.
		if (isPhotoOnPosition(adapterView, pos)) {
			deletedPosition = pos;
			openContextMenu(getPhotoGrid());
		}
		return true;
	}

	// The last grid cell is the "add photo" button, not a photo
	private boolean isPhotoOnPosition(AdapterView<?> adapterView, int pos) {
		return (adapterView.getCount() - 1) != pos;
	}

}
