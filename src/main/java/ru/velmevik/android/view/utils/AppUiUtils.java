/*
 * Static helpers for the UI layer, covering alert and yes/no dialogs, toasts, density conversion,
 * bitmap thumbnail decoding, and drawable lookup for defect enums. The id-based overloads resolve
 * their strings and then delegate to the String versions. performBackgroundUIOperation runs
 * BackgroundUIOperation.run on a new thread behind a non-cancelable progress dialog, then posts
 * one result callback through a Handler bound to the calling thread. The silent variant skips the
 * dialog and calls back on the worker thread.
 */
package ru.velmevik.android.view.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import ru.velmevik.android.R;
import ru.velmevik.android.api.RJDefectStatus;
import ru.velmevik.android.api.RJDefectType;

public class AppUiUtils {

    /**
     * A titleId of 0 is passed on as a null title, which the String overload replaces with a
     * default.
     */
    public static void showYesNoMessage(Context ctx, int titleId, int textId, final YesNoMessageDialogResult r) {
        showYesNoMessage(ctx, (titleId == 0) ? null : ctx.getString(titleId), ctx.getString(textId), r);
    }

    public static void showYesNoMessage(Context ctx, String title, String text, final YesNoMessageDialogResult r) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // When no title is given, the platform "yes" string is used as the title.
        builder.setTitle((title == null) ? ctx.getString(android.R.string.yes) : title);
        builder.setIcon(null);
        // Concatenating with an empty string turns a null text into the literal text "null"
        // instead of passing null to the builder.
        builder.setMessage("" + text);
        // Only the two buttons reach r. If the dialog is closed any other way, neither method is
        // called.
        builder.setPositiveButton(android.R.string.yes, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                r.positiveAnswer();
            }
        });
        builder.setNegativeButton(android.R.string.no, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                r.negativeAnswer();
            }
        });
        builder.show();
    }
	
	/**
	 * Scales by the display density and adds 0.5 before the int cast to round. For example, 11 dp
	 * at density 1.5 is 16.5, plus 0.5 gives 17.0, which becomes 17.
	 */
	public static int dpToPixels(Context ctx, float dp) {
		float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public static void showErrorMessage(Context ctx, int resourceId) {
		showErrorMessage(ctx, ctx.getResources().getString(resourceId));
	}
	
	/**
	 * The OK button has no listener, so tapping it only dismisses the dialog.
	 */
	public static void showErrorMessage(Context ctx, String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(android.R.string.dialog_alert_title);
		builder.setIcon(null);
		builder.setMessage(text);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
	}

    public static void showMessageDialog(Context ctx, int titleId, int textId) {
        showMessageDialog(ctx, ctx.getResources().getString(titleId), ctx.getResources().getString(textId));
    }

    public static void showMessageDialog(Context ctx, String title, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // A null title falls back to the platform alert title string.
        builder.setTitle((title == null) ? ctx.getResources().getString(android.R.string.dialog_alert_title) : title);
        builder.setIcon(null);
        builder.setMessage(text);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    /**
     * Null or empty text shows nothing. timeMode is passed to Toast as the duration, such as
     * Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showNotification(Context ctx, String text, int timeMode){
        if (text != null && !TextUtils.isEmpty(text)) {
            Toast toast = Toast.makeText(ctx, text, timeMode);
            toast.show();
        }
    }

    public static void showNotification(Context ctx, String text){
        showNotification(ctx, text, Toast.LENGTH_LONG);
    }

    public static void showNotification(Context ctx, int id){
        showNotification(ctx, ctx.getString(id), Toast.LENGTH_LONG);
    }

    public static void showNotification(Context ctx, int id, int timeMode){
        showNotification(ctx, ctx.getString(id), timeMode);
    }

    /**
     * ctx must be an Activity, because its layout inflater builds the view. The toast made with
     * empty text only serves as a carrier; its view is replaced by the inflated layout, centred on
     * screen.
     */
    public static void showCustomNotification(Context ctx, int layout) {
        Toast toast = Toast.makeText(ctx, "", Toast.LENGTH_LONG);
        View layoutRoot = ((Activity)ctx).getLayoutInflater().inflate(layout, null);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layoutRoot);
        toast.show();
    }

    /**
     * Decodes in two passes: the first reads only the image bounds, and the second decodes with a
     * power-of-two sample size. Any IOException leaves the result null.
     */
    public static Bitmap decodeFile(String filePath) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(new File(filePath));
            BitmapFactory.decodeStream(boundsStream,
                    null, o);
            boundsStream.close();

            // The loop halves both sides while each half stays at least 70 px, doubling scale each
            // time. A 1000x600 image goes to 500x300, 250x150 and 125x75, then stops because 62 <
            // 70, giving scale 8. If the bounds pass could not read the image, outWidth is -1 and
            // scale stays 1.
            final int REQUIRED_SIZE = 70;

            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;

            FileInputStream stream = new FileInputStream(filePath);
            bitmap = BitmapFactory.decodeStream(
                    stream, null, o2);
            stream.close();
        } catch (IOException e) {

        }
        return bitmap;
    }

    /**
     * defectType must not be null, because a switch on a null enum throws NullPointerException.
     * Any value without a case gets the hole-in-yard icon.
     */
    public static int getTypeImg(RJDefectType defectType) {
        int res;
        switch (defectType) {
            case BADROAD:
                res = R.drawable.ic_type_badroad;
                break;
            case HOLEINYARD:
                res = R.drawable.ic_type_hole_in_yard;
                break;
            case HOLEONROAD:
                res = R.drawable.ic_type_hole_in_road;
                break;
            case RAILS:
                res = R.drawable.ic_type_rails;
                break;
            case HATCH:
                res = R.drawable.ic_type_hatch;
                break;
            default:
                res = R.drawable.ic_type_hole_in_yard;
                break;
        }
        return res;
    }

    /**
     * Any status other than FRESH, FIXED and INPROGRESS gets the generic icon. A null status fails
     * for the same reason as in getTypeImg.
     */
    public static int getStatusImg(RJDefectStatus defectStatus) {
        int res;
        switch (defectStatus) {
            case FRESH:
                res = R.drawable.ic_status_add_to_site;
                break;
            case FIXED:
                res = R.drawable.ic_status_done;
                break;
            case INPROGRESS:
                res = R.drawable.ic_status_in_progress;
                break;
            default:
                res = R.drawable.ic_status_other;
                break;
        }
        return res;
    }

    /**
     * Must be called on a thread with a Looper, normally the UI thread, because new Handler()
     * binds to the calling thread and both callbacks are posted there. The dialog cannot be
     * cancelled, so it stays up until the worker reports.
     */
    public static void performBackgroundUIOperation(final Context ctx, final BackgroundUIOperation r) {
        final Handler uiThreadHandler = new Handler();
        final ProgressDialog progress = new ProgressDialog(ctx);
        progress.setTitle(r.getOperationTitle());
        progress.setCancelable(false);
        progress.setIcon(null);
        // Details are optional; a null value leaves the dialog without a message.
        if (r.getOperationDetails() != null) {
            progress.setMessage(r.getOperationDetails());
        }
        progress.show();

        new Thread(new Runnable() {

            @Override
            public void run() {
                Throwable error = null;
                Object result = null;
                boolean gotException = false;

                // Catching Throwable means errors as well as exceptions reach operationFailed
                // instead of ending the worker thread unreported.
                try {
                    result = r.run();
                } catch (Throwable err) {
                    gotException = true;
                    error = err;
                }

                if (gotException) {
                    // The result and error are copied into final locals so the posted Runnable can
                    // capture them.
                    final Throwable finalError = error;
                    // Callbacks are posted to the caller's thread. The dialog is dismissed before
                    // either callback runs, so a callback can open new dialogs.
                    uiThreadHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            progress.dismiss();
                            r.operationFailed(finalError);
                        }
                    });
                } else {
                    final Object finalResult = result;
                    uiThreadHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            progress.dismiss();
                            r.operationDone(finalResult);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same flow as performBackgroundUIOperation, but with no dialog. operationFailed and
     * operationDone run on the new worker thread, so any view updates in them must be posted to
     * the UI thread by the implementation.
     */
    public static void performSilentBackgroundUIOperation(final Context ctx, final BackgroundUIOperation r) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Throwable error = null;
                Object result = null;
                boolean gotException = false;

                try {
                    result = r.run();
                } catch (Throwable err) {
                    gotException = true;
                    error = err;
                }

                if (gotException) {
                    final Throwable finalError = error;
                    r.operationFailed(finalError);
                } else {
                    final Object finalResult = result;
                    r.operationDone(finalResult);
                }
            }
        }).start();
    }

	/**
	 * The caller returns at once, and the process exits about 150 ms later. An interrupt during
	 * the sleep only cuts the wait short.
	 */
	public static void terminateApplication() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
				}
				
				System.exit(0);
			}
		}).start();
	}

    /**
     * Contract for both background runners. run does the work on a worker thread, and its return
     * value or thrown Throwable goes to exactly one of operationDone or operationFailed. The title
     * and details are read on the calling thread, and only by the dialog variant.
     */
    public static interface BackgroundUIOperation {

        public Object run() throws Throwable;

        public String getOperationTitle();

        public String getOperationDetails();

        public void operationFailed(Throwable error);

        public void operationDone(Object result);

    }

    /**
     * Receives the button choice from showYesNoMessage; each method runs when its button is
     * tapped.
     */
    public static interface YesNoMessageDialogResult {

        public void positiveAnswer();

        public void negativeAnswer();
    }
}
