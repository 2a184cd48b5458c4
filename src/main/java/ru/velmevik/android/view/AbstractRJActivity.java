/*
 * Base activity that holds the shared intent extra keys, result codes and request codes, and gives
 * access to the shared API client. It also gets a photo from the camera or the gallery and turns
 * the result into a file path. startCameraActivity and startGalleryActivity set or clear
 * photoFile. getSelectedPhotoPath then reads photoFile or the returned intent to pick where the
 * photo came from. startPdfActivity opens a PDF viewer and, when no app can handle it, shows a
 * dialog that leads to a store page.
 */
package ru.velmevik.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.UUID;

import ru.velmevik.android.R;
import ru.velmevik.android.RJApp;
import ru.velmevik.android.api.RosJamaClient;
import ru.velmevik.android.view.tools.ExternalStorageUtils;
import ru.velmevik.android.view.utils.AppUiUtils;

public abstract class AbstractRJActivity extends Activity {

    public static final DateFormat MAIN_FORMAT = new SimpleDateFormat("dd MMM yyyy");

    public static final String EXTRA_ADDRESS = "extra_addr";
    public static final String EXTRA_PHOTO = "extra_photo";
    public static final String EXTRA_PHOTOS = "extra_photos";
    public static final String EXTRA_RJ_TYPE = "extra_type";
    public static final String EXTRA_COMMENT_TEXT = "extra_comment";
    public static final String EXTRA_PHOTO_URL = "extra_photo_url";
    public static final String EXTRA_PHOTO_URLS = "extra_photo_urls";
    public static final String EXTRA_REPORT_FROM = "report_from";
    public static final String EXTRA_REPORT_TO = "report_to";
    public static final String EXTRA_PHOTO_PATH = "photo_path";
    public static final String EXTRA_DELETED_PHOTO = "deleted_photo";
    public static final String EXTRA_REPORT_ADDRESS = "extra_defect_address";
    public static final String EXTRA_REPORT_SIGNATURE = "extra_defect_signature";
    public static final String EXTRA_REPORT_SENDER_ADDRESS = "extra_sender_address";
    public static final String EXTRA_REPORT_SENDER_INDEX = "extra_sender_index";
    public static final String ACTION_DEFECT_SENT = "ru.velmevik.android.ACTION_DEFECT_SENT";
    public static final String ACTION_STATE_UPDATE = "ru.velmevik.android.ACTION_STATE_UPDATE";
    public static final String EXTRA_DEFECT_STATE = "extra_defect_state";
    public static final String EXTRA_DEFECT = "extra_defect";

    protected static final String EXTRA_DEFECT_ID = "defect_id";
    public static final String EXTRA_LAT = "lat";
    public static final String EXTRA_LON = "lon";
    public static final int RESULT_DEFECT_DELETED = 101;
    public static final int RESULT_DEFECT_UPDATED = 102;
    protected static final int REQUEST_SELECT_IMG = 1;
    protected static final int REQUEST_CAMERA = 2;
    protected static final String EXTRA_TITLE = "extra_title";
    private static final int DIALOG_PDF_MARKET = 1;
    private static final String TAG = "VELMEVIK";
    /**
     * Set only while a camera capture is pending. getSelectedPhotoPath reads it to tell a camera
     * result from a gallery result, since both use the same request code.
     */
    private File photoFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public RosJamaClient getClient() {
        return RJApp.getClient();
    }

    /**
     * Creates an empty JPEG file named by a random UUID in the "photos" storage directory. It
     * passes that file's URI as EXTRA_OUTPUT so the camera app writes the picture there. On
     * success photoFile keeps pointing at that file until the result is read.
     */
    protected void startCameraActivity() {
        photoFile = null;
        if (ExternalStorageUtils.isStorageWriteable()) {
            final String path = ExternalStorageUtils.getStorageDir(getContext(), "photos");
            if (path != null) {
                photoFile = new File(path + "/" + UUID.randomUUID() + ".jpg");
                try {
                    photoFile.createNewFile();
                    final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    // The camera uses REQUEST_SELECT_IMG, the same code as the gallery, so callers
                    // handle both in one branch.
                    startActivityForResult(intent, REQUEST_SELECT_IMG);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    AppUiUtils.showNotification(getContext(), R.string.error_create_file, Toast.LENGTH_LONG);
                    return;
                }
            }
        }
        // Reached when storage is not writeable or no storage directory was returned; photoFile
        // stays null.
        AppUiUtils.showNotification(getContext(), R.string.error_create_file, Toast.LENGTH_LONG);
    }

    protected void startGalleryActivity() {
        // Clearing photoFile makes getSelectedPhotoPath read the result from the returned intent
        // instead of a camera file.
        photoFile = null;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_from_gallery)), REQUEST_SELECT_IMG);
    }

    /**
     * Returns a path in this order: the pending camera file, then the media store DATA column for
     * the intent's URI, then the raw URI path, then a JPEG saved from an inline bitmap. If none
     * applies, or saving the bitmap fails, it returns an empty string, never null.
     */
    public String getSelectedPhotoPath(Intent data) {
        String photoPath = "";
        if (photoFile != null) {
            photoPath = photoFile.getPath();
        } else {
            if (data != null && data.getData() != null) {
                photoPath = data.getData().getPath();
                // A content URI path is not a file path, so the media store lookup replaces it
                // whenever it finds a DATA value.
                String path = getPath(data.getData());
                if (path != null) {
                    photoPath = path;
                } else if (photoPath == null) {
                    photoPath = "";
                }
            } else if (data != null && data.hasExtra("data") && data.getBooleanExtra("bitmap-data", false)) {
                try {
                    final Bitmap bm = (Bitmap) data.getExtras().get("data");
                    final File file = new File(getFilesDir(), UUID.randomUUID().toString() + ".jpg");
                    FileOutputStream fos = new FileOutputStream(file);
                    bm.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                    fos.close();
                    photoPath = file.getAbsolutePath();
                } catch (Throwable err) {
                    photoPath = "";
                    err.printStackTrace();
                }
            }
            // Clears the field so a later result is not taken for this one.
            photoFile = null;
        }

        return photoPath;
    }

    /**
     * Returns the DATA column of the first row, or null when the query yields no cursor, no row
     * or no such column. managedQuery ties the cursor to this activity's lifecycle, so it is not
     * closed here.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0 && cursor.moveToFirst()) {
                return cursor.getString(column_index);
            }
        }
        return null;
    }

    protected Context getContext() {
        return this;
    }

    /**
     * Only DIALOG_PDF_MARKET is built here; other ids go to the platform's default handling.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_PDF_MARKET:
                dialog = createMarketPdfDialog();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The path is parsed as a URI, so it should already carry a scheme the viewer can open. If no
     * app handles PDFs, the store dialog is shown instead.
     */
    protected void startPdfActivity(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(path), "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showDialog(DIALOG_PDF_MARKET);
        }

    }

    /**
     * The positive button opens the store details page for the package named in the market URI.
     * The negative button just dismisses the dialog.
     */
    private Dialog createMarketPdfDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.no_pdf_dialog_message);
        builder.setTitle(R.string.no_pdf_dialog_title);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.adobe.reader"));
                startActivity(intent);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }
}
