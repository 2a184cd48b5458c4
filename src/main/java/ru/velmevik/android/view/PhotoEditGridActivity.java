/*
 * Photo grid for editing a defect's pictures. It shows server picture links and locally added
 * photos, and the user removes one by long-pressing it and choosing delete from the context menu.
 * Each deletion rebuilds the result: the remaining local photos plus all server pictures removed
 * so far, returned with RESULT_OK.
 */
package ru.velmevik.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import ru.velmevik.android.R;
import ru.velmevik.android.api.RJPictureLink;
import ru.velmevik.android.view.adapters.PhotoEditAdapter;
import ru.velmevik.android.view.common.DefectPhoto;

public class PhotoEditGridActivity extends AbstractAddablePhotoGridActivity
        implements AdapterView.OnItemLongClickListener {

    private PhotoEditAdapter adapter;
    protected Intent result = new Intent();
    /**
     * Grid position of the long-pressed photo, kept from the long press until the menu choice. It
     * is reset to INVALID_POSITION after a delete.
     */
    private int deletedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initUI() {
        super.initUI();
        registerForContextMenu(getPhotoGrid());
        getPhotoGrid().setOnItemLongClickListener(this);
    }

    @Override
    protected void setResult() {
        // Keys match those read in EditDefectActivity for REQUEST_PHOTO_CODE.
        result.putExtra("extra_photos", new ArrayList<DefectPhoto>(getDefectPhotoList()));
        result.putExtra("deleted_photo", new ArrayList<RJPictureLink>(adapter.getDeletedPhotos()));
        setResult(RESULT_OK, result);
    }

    @Override
    void initAdapter() {
        List<RJPictureLink> photoUrlList = getIntent().getParcelableArrayListExtra("extra_photo_urls");
        List<DefectPhoto> addedPhotoList = getIntent().getParcelableArrayListExtra("extra_photos");
        // The adapter starts with the server links, and the local photos are added after it. Both
        // extras come from EditDefectActivity.
        setPhotoAdapter(new PhotoEditAdapter(getContext(), photoUrlList));
        adapter = (PhotoEditAdapter) getAdapter();
        addPhotos(addedPhotoList);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.context_menu_photo_edit, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_photo_delete:
                deletePhoto(deletedPosition);
                deletedPosition = AdapterView.INVALID_POSITION;
                handled = true;
                break;
            default:
                handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    private void deletePhoto(int position) {
        adapter.remove(position);
        // The result is rebuilt after every removal, so leaving the grid returns the latest lists.
        setResult();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
        if (isPhotoOnPosition(adapterView, pos)) {
            deletedPosition = pos;
            openContextMenu(getPhotoGrid());
        }
        // Returning true consumes the long press on every cell, including the add cell, which
        // opens no menu.
        return true;
    }

    // The last grid cell is the "add photo" item, not a photo
    private boolean isPhotoOnPosition(AdapterView<?> adapterView, int pos) {
        // Example: 3 photos plus the add cell give a count of 4. Position 3 is the add cell and
        // positions 0 to 2 are photos.
        return adapterView.getCount() - 1 != pos;
    }
}
