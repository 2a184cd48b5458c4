/*
 * Screen for creating a new defect report. initData builds a NewDefect with a default type and, if
 * the intent carries a photo path, adds that photo. It takes the coordinates from the photo and
 * starts a background geocode that fills in the address. The photo area opens the local photo
 * grid, whose result replaces the defect's photo list. The send button uploads the defect with all
 * its photos in a background task, broadcasts ACTION_DEFECT_SENT and closes the screen.
 */
package ru.velmevik.android.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import ru.velmevik.android.R;
import ru.velmevik.android.api.RJDefectType;
import ru.velmevik.android.api.RJError;
import ru.velmevik.android.api.RJType;
import ru.velmevik.android.api.methods.geocode.GeocoderObject;
import ru.velmevik.android.api.methods.useraction.AddDefectRequest;
import ru.velmevik.android.api.methods.useraction.AddDefectResponse;
import ru.velmevik.android.api.methods.useraction.FileDescription;
import ru.velmevik.android.api.methods.useraction.GeocodeRequest;
import ru.velmevik.android.api.methods.useraction.GeocodeResponse;
import ru.velmevik.android.view.common.DefectPhoto;
import ru.velmevik.android.view.common.NewDefect;
import ru.velmevik.android.view.utils.AppUiUtils;

public class AddDefectActivity extends BaseDefectActivity {

    private ImageView defectPhotoView;
    private Button sendBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_defect);
        // initData must run before initUI, because initUI reads the defect's photos to set the
        // count and preview.
        initData();
        initUI();
    }

    @Override
    protected void initUI() {
        super.initUI();
        defectPhotoView = (ImageView) findViewById(R.id.add_defect_img);
        sendBtn = (Button) findViewById(R.id.defect_send_button);
        sendBtn.setOnClickListener(this);
        findViewById(R.id.defect_photo_layout).setOnClickListener(this);
        setTitle(R.string.adding);
        setPhotoCount(defect.getPhotos().size());
        updateDefectPhoto();
    }

    /**
     * Previews only the first photo; with no photos the image view is left as it was.
     */
    private void updateDefectPhoto() {
        if (defect.hasPhotos()) {
            defectPhotoView.setImageBitmap(AppUiUtils.decodeFile(defect.getPhotos().get(0).getPath()));
        }
    }

    public void initData() {
        defect = new NewDefect();
        // Falls back to the BADROAD type when the new defect has no type.
        if (defect.getType() == null) {
            defect.setType(new RJType(RJDefectType.BADROAD, getString(R.string.badroad)));
        }
        if (getIntent().hasExtra(EXTRA_PHOTO_PATH)) {
            String path = getIntent().getStringExtra(EXTRA_PHOTO_PATH);
            // If EXIF cannot be read, exifInterface stays null and the photo is still added with
            // that null value.
            ExifInterface exifInterface = null;
            try {
                exifInterface = new ExifInterface(path);
            } catch (IOException e) {
                e.printStackTrace();
            }

            DefectPhoto defectPhoto = new DefectPhoto(getIntent().getStringExtra(EXTRA_PHOTO_PATH), exifInterface);
            defect.addPhoto(defectPhoto);
            // The defect's coordinates come from the photo, and the same photo is then geocoded to
            // look up its address.
            defect.setLat(defectPhoto.getLat());
            defect.setLon(defectPhoto.getLon());
            tryDetectAddress(defectPhoto);
        }
    }

    private void tryDetectAddress(DefectPhoto defectPhoto) {
        new GetLocationAsyncTask().execute(defectPhoto);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.defect_send_button:
                sendDefect();
                break;
            case R.id.defect_photo_layout:
                startPhotoGridActivity();
                break;
            default:
                super.onClick(v);
                break;
        }

    }

    private void sendDefect() {
        new SendDefectAsyncTask().execute();
    }

    private void startPhotoGridActivity() {
        Intent intent = new Intent(this, PhotoLocalGridGridActivity.class);
        // The photo list is copied into an ArrayList so it can be passed as a parcelable list
        // extra.
        intent.putExtra(EXTRA_PHOTOS, new ArrayList(defect.getPhotos()));
        startActivityForResult(intent, REQUEST_DEFECT_PHOTOS_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_DEFECT_PHOTOS_ACTIVITY:
                if (resultCode == Activity.RESULT_OK) {
                    final List<DefectPhoto> photos = data.getParcelableArrayListExtra(EXTRA_PHOTOS);
                    // The returned list replaces the defect's photos entirely, so deletions made
                    // in the grid carry over.
                    defect.setPhotos(photos);
                    setPhotoCount(defect.getPhotos().size());
                    updateDefectPhoto();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Uploads the defect while a progress dialog is shown. An RJError is kept in the error field
     * and the task cancels itself, so onCancelled reports the error instead of onPostExecute
     * finishing the screen.
     */
    private class SendDefectAsyncTask extends AsyncTask<Void, Void, AddDefectResponse> {

        private ProgressDialog progressDialog;
        private RJError error;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.send_progress_title), true, true);
        }

        @Override
        protected AddDefectResponse doInBackground(Void... params) {
            AddDefectResponse response = null;
            List<FileDescription> fileDescriptionList = new LinkedList<FileDescription>();
            // Adds one FileDescription, with name, path and type, for each defect photo, in list
            // order.
            createFileDescriptionList(fileDescriptionList);
            try {
                response = (AddDefectResponse) getClient().performRequest(new AddDefectRequest(defect.getAddress(), String.valueOf(defect.getLat()), String.valueOf(defect.getLon()), defect.getComment(), defect.getType().getCode(), fileDescriptionList));
            } catch (RJError rjError) {
                error = rjError;
                // Cancelling here makes the framework call onCancelled instead of onPostExecute
                // once the request returns.
                cancel(false);
            }
            return response;
        }

        private void createFileDescriptionList(List<FileDescription> fileDescriptionList) {
            for (DefectPhoto defectPhoto : defect.getPhotos()) {
                fileDescriptionList.add(new FileDescription(defectPhoto.getName(), defectPhoto.getPath(), defectPhoto.getType()));
            }
        }

        @Override
        protected void onCancelled() {
            error.printStackTrace();
            AppUiUtils.showNotification(getContext(), error.getMessage());
            progressDialog.dismiss();
        }

        @Override
        protected void onPostExecute(AddDefectResponse addDefectResponse) {
            progressDialog.dismiss();
            // Lets other screens know a defect was sent before this screen closes.
            sendBroadcast(new Intent(ACTION_DEFECT_SENT));
            finish();
        }
    }

    /**
     * Reverse-geocodes the first photo's coordinates and writes the resulting address into the
     * defect and the address button. On an RJError the task cancels itself, so onPostExecute and
     * the address update do not run.
     */
    private class GetLocationAsyncTask extends AsyncTask<DefectPhoto, Void, GeocodeResponse> {
        @Override
        protected GeocodeResponse doInBackground(DefectPhoto... defectPhotos) {
            GeocodeResponse response = null;
            try {
                response = (GeocodeResponse) getClient().performRequest(new GeocodeRequest(defectPhotos[0].getLat(), defectPhotos[0].getLon()));
            } catch (RJError rjError) {
                rjError.printStackTrace();
                cancel(false);
            }
            return response;
        }

        @Override
        protected void onPostExecute(GeocodeResponse geocodeResponse) {
            StringBuilder addressBuilder = new StringBuilder();
            List<GeocoderObject> geocoderObjects = geocodeResponse.getCollection().getObjects();
            // Joins the geocoder objects in reverse order, leaving out the last one; no objects
            // give an empty address
            ListIterator<GeocoderObject> geocodeIterator = geocoderObjects.listIterator(Math.max(geocoderObjects.size() - 1, 0));
            // With objects A, B, C the iterator starts at index 2 and yields B then A, giving "B,
            // A". With one object it starts at 0 and yields nothing.
            while (geocodeIterator.hasPrevious()) {
                addressBuilder.append(geocodeIterator.previous());
                if (geocodeIterator.hasPrevious()) {
                    addressBuilder.append(", ");
                }
            }
            defect.setAddress(addressBuilder.toString());
            // Shows the new address as the second line of the address button.
            addressButton.setSecondLineText(defect.getAddress());
        }
    }


}
