package ru.velmevik.android.view.adapters;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.velmevik.android.view.common.DefectPhoto;

public abstract class AbstractDefectPhotoAdapter extends BaseAdapter {
    protected static final int PHOTO_TYPE = 0;
    protected static final int BUTTON_TYPE = 1;
    protected List<DefectPhoto> photoList = new ArrayList<DefectPhoto>();

    /**
     * Добавляет созданный новый DeffectPhoto
     *
     * @param defectPhoto вновь созданный объект
     */
    public void add(DefectPhoto defectPhoto) {
        photoList.add(defectPhoto);
        notifyDataSetChanged();
    }

    public List<DefectPhoto> getDefectPhotoList() {
        return photoList;
    }

    /**
     * Positions at or past the photo count show the add button. With 2 photos, position 2 is
     * BUTTON_TYPE.
     */
    @Override
    public int getItemViewType(int position) {
        //Если DefectPhoto с позиции не создан, то отображаем Button
        return photoList.size() > position ? PHOTO_TYPE : BUTTON_TYPE;
    }
}
