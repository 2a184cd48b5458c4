/*
 * Shows photos in a grid whose adapter comes from the subclass. onCreate sets the layout and
 * title, then calls initAdapter, which should hand an adapter to setPhotoAdapter. Only after that
 * does initUI bind the adapter to the grid and register this activity as the item click listener.
 */
package ru.velmevik.android.view;

import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import ru.velmevik.android.R;

public abstract class AbstractPhotoGridActivity extends BaseTitledActivity implements AdapterView.OnItemClickListener {

    private BaseAdapter photoAdapter;
    private GridView photoGrid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_grid);
        setTitle(R.string.photo);
        // initAdapter has to run before initUI, because initUI gives the grid whatever getAdapter
        // returns at that moment.
        initAdapter();
        initUI();
    }

    abstract void initAdapter();

    protected BaseAdapter getAdapter() {
        return photoAdapter;
    }

    protected void initUI() {
        photoGrid = (GridView) findViewById(R.id.gridview);
        photoGrid.setAdapter(getAdapter());
        photoGrid.setOnItemClickListener(this);
    }

    public void setPhotoAdapter(BaseAdapter photoAdapter) {
        this.photoAdapter = photoAdapter;
    }

    public GridView getPhotoGrid() {
        return photoGrid;
    }
}
