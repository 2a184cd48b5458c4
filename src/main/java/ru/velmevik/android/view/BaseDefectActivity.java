/*
 * Shared base for screens that edit a NewDefect. It wires the type, address and comment buttons
 * and starts a picker activity for each with its own request code. It then writes each returned
 * value back into the defect and refreshes the matching button. Subclasses must assign defect and
 * call setContentView before initUI, since initUI reads the defect's type and finds the buttons in
 * the layout.
 */
package ru.velmevik.android.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ru.velmevik.android.R;
import ru.velmevik.android.view.common.NewDefect;
import ru.velmevik.android.view.utils.AppUiUtils;
import ru.velmevik.android.view.widgets.FlatButton;

public class BaseDefectActivity extends BaseTitledActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult; onActivityResult here handles 1, 3 and 4 and
     * passes every other code to the superclass.
     */
    public static final int REQUEST_DEFECT_TYPE_ACTIVITY = 1;
    public static final int REQUEST_DEFECT_PHOTOS_ACTIVITY = 2;
    public static final int REQUEST_DEFECT_ADDRESS = 3;
    public static final int REQUEST_DEFECT_COMMENT_ADD = 4;
    protected final static int REQUEST_PHOTO_CODE = 5;
    public static final int REQUEST_DEFECT_STATE = 6;

    protected TextView photoCountTextView;
    protected FlatButton typeBtn;
    protected FlatButton addressButton;
    protected FlatButton defectCommentBtn;

    /**
     * Must be set by the subclass before initUI or any button click, because every method here
     * reads it.
     */
    protected NewDefect defect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void initUI() {
        photoCountTextView = (TextView) findViewById(R.id.defect_photo_count);
        typeBtn = (FlatButton) findViewById(R.id.defect_type_btn);
        typeBtn.setOnClickListener(this);
        typeBtn.setLeftImage(AppUiUtils.getTypeImg(defect.getType().getCode()));
        addressButton = (FlatButton) findViewById(R.id.defect_address_btn);
        addressButton.setOnClickListener(this);
        defectCommentBtn = (FlatButton) findViewById(R.id.defect_comment_btn);
        defectCommentBtn.setOnClickListener(this);

        setButtonTitles();
    }

    protected void startRJMapActivity() {
        Intent i = new Intent(this, RJMapActivity.class);
        // Coordinates are sent only when both are nonzero, e.g. lat 55.7 with lon 0 sends neither,
        // and the map then receives only the address.
        if (defect.getLat() != 0 && defect.getLon() != 0) {
            i.putExtra("lat", defect.getLat());
            i.putExtra("lon", defect.getLon());
        }
        i.putExtra("extra_addr", defect.getAddress());

        startActivityForResult(i, REQUEST_DEFECT_ADDRESS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.defect_type_btn:
                startDefectTypeActivity();
                break;
            case R.id.defect_address_btn:
                startRJMapActivity();
                break;
            case R.id.defect_comment_btn:
                startCommentActivity();
                break;
        }
    }

    private void startDefectTypeActivity() {
        Intent i = new Intent(BaseDefectActivity.this, DefectTypeActivity.class);
        i.putExtra("extra_type", defect.getType());

        startActivityForResult(i, REQUEST_DEFECT_TYPE_ACTIVITY);
    }

    private void startCommentActivity() {
        Intent i = new Intent(BaseDefectActivity.this, AddCommentActivity.class);
        i.putExtra("extra_comment", defect.getComment());
        startActivityForResult(i, REQUEST_DEFECT_COMMENT_ADD);
    }

    protected void setButtonTitles() {
        typeBtn.setSecondLineText(defect.getType().getName());
        // The address line is reset to the default typeface each time the titles are set.
        addressButton.setSecondLineTextTypeFace(Typeface.DEFAULT);
        addressButton.setSecondLineText(defect.getAddress());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_DEFECT_TYPE_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    // The picker returns the chosen type under the same key it was sent with, and
                    // both the button text and its icon are refreshed from the new type's name and
                    // code.
                    defect.setType(data.getParcelableExtra("extra_type"));
                    typeBtn.setSecondLineText(defect.getType().getName());
                    typeBtn.setLeftImage(AppUiUtils.getTypeImg(defect.getType().getCode()));
                }
                break;
            case REQUEST_DEFECT_ADDRESS:
                // All three extras must be present; if any is missing the defect keeps its old
                // position and address, so the 0f defaults below are never used.
                if (resultCode == RESULT_OK && data.hasExtra("lat") && data.hasExtra("lon")
                        && data.hasExtra("extra_addr")) {
                    defect.setLat(data.getFloatExtra("lat", 0f));
                    defect.setLon(data.getFloatExtra("lon", 0f));
                    defect.setAddress(data.getStringExtra("extra_addr"));

                    addressButton.setSecondLineText(defect.getAddress());
                }
                break;
            case REQUEST_DEFECT_COMMENT_ADD:
                if (resultCode == RESULT_OK) {
                    // The comment is stored only in the defect; no button text is refreshed for
                    // it.
                    defect.setComment(data.getCharSequenceExtra("extra_comment").toString());
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void setPhotoCount(int size) {
        // The count is shown as plain digits, e.g. 3 becomes "3".
        photoCountTextView.setText(String.valueOf(size));
    }
}
