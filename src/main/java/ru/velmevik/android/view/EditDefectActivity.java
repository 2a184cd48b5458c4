/*
 * Shows an existing defect received in the launching intent and sends the user's changes to the
 * server through chained AsyncTasks. The tasks share the activity's progress dialog and result
 * intent. For a FRESH defect, Done runs UpdateDefectAsyncTask. If a different state was picked, it
 * continues into UpdateDefectStateTask; either way it ends in GetDefectAsyncTask, which reloads,
 * stores and returns the defect before finishing. For any other defect, Done runs only the state
 * task. Photo edits and state picks arrive through onActivityResult and wait in photoUrls,
 * deletedPhoto, defect and newState until Done is pressed.
 */
package ru.velmevik.android.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ru.velmevik.android.R;
import ru.velmevik.android.api.RJDefect;
import ru.velmevik.android.api.RJDefectStatus;
import ru.velmevik.android.api.RJError;
import ru.velmevik.android.api.RJPictureLink;
import ru.velmevik.android.api.RJState;
import ru.velmevik.android.api.methods.DefectResponse;
import ru.velmevik.android.api.methods.useraction.AbstractUpdateDefectStateRequest;
import ru.velmevik.android.api.methods.useraction.DefectStateRequestFactory;
import ru.velmevik.android.api.methods.useraction.DeleteDefectRequest;
import ru.velmevik.android.api.methods.useraction.DeleteDefectResponse;
import ru.velmevik.android.api.methods.useraction.FileDescription;
import ru.velmevik.android.api.methods.useraction.GetUserDefectRequest;
import ru.velmevik.android.api.methods.useraction.UpdateDefectRequest;
import ru.velmevik.android.api.methods.useraction.UpdateDefectResponse;
import ru.velmevik.android.api.methods.useraction.UpdateDefectStateResponse;
import ru.velmevik.android.view.common.DefectPhoto;
import ru.velmevik.android.view.common.NewDefect;
import ru.velmevik.android.view.tools.ImagesLoader;
import ru.velmevik.android.view.utils.AppUiUtils;
import ru.velmevik.android.view.utils.DbUtils;
import ru.velmevik.android.view.widgets.FlatButton;

/**
 * Edits an existing defect. A FRESH defect can have its fields, photos and state changed or be
 * deleted. Any other defect can only change state or be reported. Finishes with
 * RESULT_DEFECT_UPDATED after an update and RESULT_DEFECT_DELETED after a delete.
 */
public class EditDefectActivity extends BaseDefectActivity {
    /**
     * Server id of the defect, sent with every request and passed to the report screen.
     */
    private String defectId;
    private View photoLayout;
    private Button deleteBtn;
    /**
     * Server picture links still attached to the defect. It starts with the defect's small
     * pictures, loses every link removed in the photo grid, and is handed back to the grid each
     * time it opens.
     */
    private ArrayList<RJPictureLink> photoUrls = new ArrayList<>();
    /**
     * Accumulates the pictures removed in the grid over all its visits. Their file names become
     * the files-to-delete part of the update request.
     */
    private List<RJPictureLink> deletedPhoto = new ArrayList<>();
    protected FlatButton defectStatusBtn;
    protected Button doneBtn;
    /**
     * One dialog shared by all tasks. A task that chains into another leaves it showing, and the
     * last task in the chain closes it.
     */
    private ProgressDialog progressDialog;
    /**
     * Built up across tasks: the state task adds the new state and GetDefectAsyncTask adds the
     * refetched defect, so the caller gets both in one intent.
     */
    private Intent resultIntent = new Intent();
    /**
     * State picked in DefectStateActivity. It stays null until the picker returns one.
     */
    private RJState newState;
    /**
     * Set only by Done on a non-FRESH defect. The state task then finishes or just closes the
     * dialog, instead of refetching the defect.
     */
    private boolean isOnlyStateChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_defect);
        setTitle(R.string.defect);
        // initData must run first, because initUI reads the defect's state and photoUrls.
        initData();
        initUI();
    }

    private void initData() {
        // The caller must supply the defect under "extra_defect". Without it this is null and the
        // next line throws.
        RJDefect rjDefect = getIntent().getParcelableExtra("extra_defect");
        defectId = rjDefect.getDefectId();
        photoUrls.addAll(rjDefect.getPicturesSmall());
        defect = new NewDefect(rjDefect);
    }

    @Override
    protected void initUI() {
        // defectStatusBtn must be assigned before anything calls setButtonTitles, since the
        // override below writes its second line.
        defectStatusBtn = (FlatButton) findViewById(R.id.defect_status_btn);
        defectStatusBtn.setOnClickListener(this);
        defectStatusBtn.setLeftImage(AppUiUtils.getStatusImg(defect.getState().getCode()));
        super.initUI();
        photoLayout = findViewById(R.id.defect_photo_layout);
        photoLayout.setOnClickListener(this);
        deleteBtn = (Button) findViewById(R.id.defect_delete_button);
        deleteBtn.setOnClickListener(this);
        ImageView photoImageView = (ImageView) findViewById(R.id.edit_defect_img);
        // With no server pictures an empty URL is given to the loader.
        String firstPhotoUrl = photoUrls.isEmpty() ? "" : photoUrls.get(0).getPictureLink();
        ImagesLoader.getDefaultImagesLoader(this).loadImage(photoImageView, firstPhotoUrl);
        // At this point the count covers only server pictures. After grid edits, the local photos
        // are added to it too.
        setPhotoCount(photoUrls.size());
        doneBtn = (Button) findViewById(R.id.done_btn);
        doneBtn.setOnClickListener(this);
        FlatButton reportButton = (FlatButton) findViewById(R.id.defect_report_btn);
        reportButton.setFirstLineTextTypeFace(Typeface.DEFAULT_BOLD);
        reportButton.setOnClickListener(this);
        defectStatusBtn.setVisibility(View.VISIBLE);
        //Убираем кнопки, которые не нужны
        if (defect.getState().getCode() != RJDefectStatus.FRESH) {
            // A defect that is not FRESH cannot have its fields, photos or comment edited or be
            // deleted, so only the status, report and done buttons remain. The status button's
            // margins are cleared.
            typeBtn.setVisibility(View.GONE);
            addressButton.setVisibility(View.GONE);
            photoLayout.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
            defectCommentBtn.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) defectStatusBtn.getLayoutParams();
            lp.setMargins(0,0,0,0);
        }
    }

    private void startDefectStateActivity() {
        Intent intent = new Intent(this, DefectStateActivity.class);
        // Opens the picker on the pending choice if there is one, otherwise on the defect's
        // current state, so reopening it shows what was last picked.
        if (newState == null) {
            intent.putExtra("extra_defect_state", defect.getState());
        } else {
            intent.putExtra("extra_defect_state", newState);
        }
        startActivityForResult(intent, REQUEST_DEFECT_STATE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.defect_photo_layout:
                startPhotoGridActivity();
                break;
            case R.id.defect_report_btn:
                startReportFormActivity();
                break;
            case R.id.defect_status_btn:
                startDefectStateActivity();
                break;
            case R.id.defect_delete_button:
                remove();
                break;
            case R.id.done_btn:
                // newState may still be null on the non-FRESH path. The state task then keeps the
                // current state, as noted in its onPreExecute.
                if (defect.getState().getCode() == RJDefectStatus.FRESH) {
                    update();
                } else {
                    isOnlyStateChanged = true;
                    updateState(newState);
                }
                break;
            default:
                super.onClick(view);
        }
    }

    private void startReportFormActivity() {
        Intent intent = new Intent(getContext(), ReportActivity.class);
        // The report screen gets the id and the current address, and returns nothing here.
        intent.putExtra("defect_id", defectId);
        intent.putExtra("extra_defect_address", defect.getAddress());
        startActivity(intent);
    }

    private void startPhotoGridActivity() {
        Intent intent = new Intent(getContext(), PhotoEditGridActivity.class);
        // Both the server links and the local photos go to the grid so it can show all of them.
        // The edited lists come back under REQUEST_PHOTO_CODE.
        intent.putExtra("extra_photo_urls", photoUrls);
        intent.putParcelableArrayListExtra(
                "extra_photos", new ArrayList<>(defect.getPhotos()));
        startActivityForResult(intent, REQUEST_PHOTO_CODE);
    }

    @Override
    protected void setButtonTitles() {
        super.setButtonTitles();
        // The picked state is shown only while it differs from the defect's own. Picking the
        // current state again shows it unchanged.
        if (isStateNew()) {
            defectStatusBtn.setSecondLineText(newState.getName());
        } else {
            defectStatusBtn.setSecondLineText(defect.getState().getName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PHOTO_CODE:
                // A grid closed without RESULT_OK leaves the photo data as it was.
                if (resultCode == RESULT_OK) {
                    List<DefectPhoto> photos =
                            data.getParcelableArrayListExtra("extra_photos");
                    ArrayList<RJPictureLink> deleted =
                            data.getParcelableArrayListExtra("deleted_photo");
                    // The deleted list is merged first, then every accumulated deletion is removed
                    // from photoUrls; this relies on RJPictureLink equality. Example: photoUrls
                    // [a, b, c] and the grid deletes b, so deletedPhoto is [b] and photoUrls
                    // becomes [a, c]. The local photos are replaced by the grid's full list, and
                    // with 1 local photo the count is 1 + 2 = 3.
                    deletedPhoto.addAll(deleted);
                    photoUrls.removeAll(deletedPhoto);
                    defect.setPhotos(photos);
                    setPhotoCount(defect.getPhotos().size() + photoUrls.size());
                }
                break;
            case REQUEST_DEFECT_STATE:
                // The picker can return without data, for example on back. newState then keeps its
                // previous value.
                if (data != null && data.hasExtra("extra_defect_state")) {
                    newState = data.getParcelableExtra("extra_defect_state");
                    setButtonTitles();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean isStateNew() {
        // A null pick, or a pick equal to the current state, counts as no change and sends no
        // state request from the full update.
        return newState != null && !newState.equals(defect.getState());
    }

    private void update() {
        new UpdateDefectAsyncTask().execute();
    }

    private void remove() {
        new RemoveDefectAsyncTask().execute();
    }

    private void updateState(RJState newState) {
        new UpdateDefectStateTask().execute();
    }

    private void dismissProgressDialog(){
        // Called from several success and failure paths, so it tolerates a dialog that was never
        // shown or is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Changes the defect's state on the server. The new state is applied to the defect before the
     * request so the button title updates at once, and it is put back if the change fails.
     * DefectStateRequestFactory builds the request from the old and new state codes; when it
     * returns null, nothing is sent and the task returns null.
     */
    private class UpdateDefectStateTask extends AsyncTask<Void, Void, UpdateDefectStateResponse> {
        private RJState oldState;
        private RJError error;

        @Override
        protected void onPreExecute() {
            // When chained from UpdateDefectAsyncTask, the dialog that task showed is still open
            // and is reused.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.please_wait), true, true);
            }
            // A separate copy of code and name, so setOldState can restore it after
            // defect.setState replaces the state.
            oldState = new RJState(defect.getState().getCode(), defect.getState().getName());
            // With no state picked the defect keeps its own, so no request applies.
            defect.setState(newState != null ? newState : oldState);
            setButtonTitles();
        }

        @Override
        protected UpdateDefectStateResponse doInBackground(Void... voids) {
            AbstractUpdateDefectStateRequest request =
                    DefectStateRequestFactory.getUpdateDefectStateRequest(defectId,
                            oldState.getCode(), defect.getState().getCode());
            if (request != null) {
                try {
                    return (UpdateDefectStateResponse) getClient().performRequest(request);
                } catch (RJError rjError) {
                    rjError.printStackTrace();
                    error = rjError;
                    // cancel(false) makes AsyncTask call onCancelled instead of onPostExecute,
                    // where the stored error is shown.
                    cancel(false);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(UpdateDefectStateResponse updateDefectStateResponse) {
            // A null response, as when no request was built, takes the same path as a failure. The
            // old state is restored, then the defect is refetched or the dialog is closed.
            if (updateDefectStateResponse == null) {
                onCancelled();
            } else {
                // RESULT_DEFECT_UPDATED carries the new state. In the full-update flow the
                // refetched defect is added to the same intent as well.
                resultIntent.putExtra("extra_defect_state", newState);
                setResult(RESULT_DEFECT_UPDATED, resultIntent);
                // In the full-update flow the refetch closes the dialog and finishes the activity.
                if (!isOnlyStateChanged) {
                    new GetDefectAsyncTask().execute();
                } else {
                    dismissProgressDialog();
                    finish();
                }
            }
        }

        private void setOldState() {
            defect.setState(oldState);
            setButtonTitles();
        }

        @Override
        protected void onCancelled() {
            if (error != null) {
                AppUiUtils.showNotification(getContext(), error.getMessage());
            }
            setOldState();
            // The field update before this has already succeeded in the full-update flow, so the
            // defect is still refetched and the activity finishes. In the state-only flow the
            // activity stays open with the old state shown, so the user can try again.
            if (!isOnlyStateChanged) {
                new GetDefectAsyncTask().execute();
            } else {
                dismissProgressDialog();
            }
        }
    }

    /**
     * Reloads the defect from the server, stores it locally, returns it with RESULT_DEFECT_UPDATED
     * and finishes. It also closes the dialog left open by the task that started it.
     */
    private class GetDefectAsyncTask extends AsyncTask<Void, Void, DefectResponse> {
        private RJError error;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected DefectResponse doInBackground(Void... voids) {
            DefectResponse defectResponse = null;
            GetUserDefectRequest defectRequest = new GetUserDefectRequest(defectId);
            try {
                defectResponse = (DefectResponse) getClient().performRequest(defectRequest);
                // The defect is saved locally only when the request returns, because a thrown
                // RJError skips this line.
                DbUtils.saveOrUpdateDefect(getContext(), defectResponse.getDefect());
            } catch (RJError rjError) {
                error = rjError;
                // On failure onCancelled closes the dialog and shows the error, and the activity
                // stays open without setting this result.
                cancel(false);
            }
            return defectResponse;
        }

        @Override
        protected void onCancelled() {
            dismissProgressDialog();
            if (error != null) {
                AppUiUtils.showNotification(getContext(), error.getMessage());
                error.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(DefectResponse defectResponse) {
            dismissProgressDialog();
            // The refetched defect goes into the shared intent next to any state the state task
            // already put there.
            resultIntent.putExtra("extra_defect", defectResponse.getDefect());
            setResult(RESULT_DEFECT_UPDATED, resultIntent);
            finish();
        }
    }

    /**
     * The local copy is deleted only after the server call returns without RJError.
     * RESULT_DEFECT_DELETED tells the caller the defect is gone.
     */
    private class RemoveDefectAsyncTask extends AsyncTask<Void, Void, DeleteDefectResponse> {
        private RJError error;

        @Override
        protected void onPreExecute() {
            // A fresh dialog is shown. This task starts no chain, so each of its outcomes closes
            // it.
            progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.please_wait), true, true);
        }

        @Override
        protected DeleteDefectResponse doInBackground(Void... voids) {
            DeleteDefectResponse deleteDefectResponse = null;
            DeleteDefectRequest deleteDefectRequest = new DeleteDefectRequest(defectId);
            try {
                deleteDefectResponse = (DeleteDefectResponse) getClient().performRequest(deleteDefectRequest);
                DbUtils.deleteDefectByDefectId(getContext(), defectId);
            } catch (RJError rjError) {
                error = rjError;
                // After a failed delete the local copy is untouched, and the activity stays open
                // showing the error.
                cancel(false);
            }
            return deleteDefectResponse;
        }

        @Override
        protected void onCancelled() {
            dismissProgressDialog();
            if (error != null) {
                error.printStackTrace();
                AppUiUtils.showNotification(getContext(), error.getMessage());
            }
        }

        @Override
        protected void onPostExecute(DeleteDefectResponse deleteDefectResponse) {
            // A new empty intent is used here rather than resultIntent, so no earlier state or
            // defect extras reach the caller.
            Intent intent = new Intent();
            setResult(RESULT_DEFECT_DELETED, intent);
            dismissProgressDialog();
            finish();
        }
    }

    /**
     * Sends the edited address, coordinates, comment, type, files to delete and the local photos
     * in one update request. On success it chains on and leaves the dialog open for the next task
     * to close. On failure it shows the error, closes the dialog and keeps the user's edits on
     * screen.
     */
    private class UpdateDefectAsyncTask extends AsyncTask<Void, Void, UpdateDefectResponse> {
        private RJError error;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.please_wait), true, true);
        }

        @Override
        protected UpdateDefectResponse doInBackground(Void... voids) {
            UpdateDefectResponse updateDefectResponse = null;
            // Coordinates are sent as text made by String.valueOf, so a latitude of 55.75 becomes
            // "55.75".
            UpdateDefectRequest updateDefectRequest = new UpdateDefectRequest(
                    defectId, defect.getAddress(), String.valueOf(defect.getLat()), String.valueOf(defect.getLon()),
                    defect.getComment(), defect.getType().getCode(),
                    buildFilesToDeleteString(), createFileDescriptionList()
            );
            try {
                updateDefectResponse = (UpdateDefectResponse) getClient().performRequest(updateDefectRequest);
            } catch (RJError rjError) {
                error = rjError;
                // cancel(false) routes the result to onCancelled, so the chain below does not run
                // after a failure.
                cancel(false);
            }
            return updateDefectResponse;
        }

        @Override
        protected void onCancelled() {
            if (error != null) {
                AppUiUtils.showNotification(getContext(), error.getMessage());
                error.printStackTrace();
            }
            dismissProgressDialog();
        }

        // Comma-separated file names of the deleted pictures
        private String buildFilesToDeleteString() {
            StringBuilder result = new StringBuilder();
            Iterator<RJPictureLink> urlIterator = deletedPhoto.iterator();
            while (urlIterator.hasNext()) {
                RJPictureLink photoLink = urlIterator.next();
                // Only the part after the last "/" is kept. Links ending in "/x/1.jpg" and
                // "/y/2.jpg" give "1.jpg, 2.jpg", and no deletions give an empty string.
                String[] splitedUrl = photoLink.getPictureLink().split("/");
                result.append(splitedUrl[splitedUrl.length - 1]);
                if (urlIterator.hasNext()) {
                    result.append(", ");
                }
            }
            return result.toString();
        }

        @Override
        protected void onPostExecute(UpdateDefectResponse updateDefectResponse) {
            // isOnlyStateChanged is still false on this path, so the state task refetches the
            // defect whether it succeeds or fails.
            if (isStateNew()) {
                updateState(newState);
            } else {
                new GetDefectAsyncTask().execute();
            }
        }

        private List<FileDescription> createFileDescriptionList() {
            List<FileDescription> fileDescriptionList = new LinkedList<FileDescription>();
            // One FileDescription per local photo, with its name, path and type. No local photos
            // gives an empty list.
            for (DefectPhoto defectPhoto : defect.getPhotos()) {
                fileDescriptionList.add(
                        new FileDescription(defectPhoto.getName(), defectPhoto.getPath(), defectPhoto.getType())
                );
            }
            return fileDescriptionList;
        }
    }
}
