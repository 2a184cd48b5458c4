/*
 * Logs the user in on a background thread, then clears cached defects, picture links and addresses
 * and stores the new credentials. A login failure stores the RJError and cancels the task, and
 * onCancelled then shows the message and picks a listener by result code. Both listeners are
 * optional. Cancelling the attached dialog also cancels the task, but with no error set, so
 * neither listener is called.
 */
package ru.velmevik.android.view.async;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.umojo.orm.EntityManager;
import com.umojo.orm.EntityManagerFactory;

import ru.velmevik.android.api.RJAddress;
import ru.velmevik.android.api.RJDefect;
import ru.velmevik.android.api.RJError;
import ru.velmevik.android.api.RJPictureLink;
import ru.velmevik.android.api.RJUserName;
import ru.velmevik.android.api.RosJamaClient;
import ru.velmevik.android.api.methods.RJResultCode;
import ru.velmevik.android.view.utils.AppUiUtils;
import ru.velmevik.android.view.utils.PrefUtils;

public class LoginAsyncTask extends AsyncTask<String, Void, Void> implements DialogInterface.OnCancelListener {

	private Context context;

	private RosJamaClient client;

	private RJError error;

	public LoginAsyncTask(Context context, RosJamaClient client) {
		this.context = context;
		this.client = client;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			// The first two string arguments are passed on to the client's login call.
			client.login(params[0], params[1]);
		} catch (RJError e) {
			error = e;
			cancel(false);
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		// The error is null when the cancel came from the dialog, and then nothing is reported.
		if (error != null) {
			error.printStackTrace();
			AppUiUtils.showNotification(context, error.getMessage());
			// Non-internal codes go to the login-error listener. An internal code goes to the
			// post-execute listener, the same one a successful login reaches.
			if (error.getResultCode() != RJResultCode.INTERNAL) {
				if (onLoginErrorListener != null) {
					onLoginErrorListener.onLoginError();
				}
			} else {
				if (onPostExecuteListener != null) {
					onPostExecuteListener.onPostExecute();
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		EntityManager manager = EntityManagerFactory.getEntityManager(context);
		// Cached rows are cleared before the new login is stored, so no defects from an earlier
		// session stay.
		manager.deleteAll(RJDefect.class);
		manager.deleteAll(RJPictureLink.class);
		manager.deleteAll(RJAddress.class);

		PrefUtils.savePasswordHash(context, client.getPasswordHash());
		PrefUtils.saveLogin(context, client.getLogin());
		RJUserName userName = client.getUserName();
		// User info is stored only when the client has a user name.
		if (userName != null) {
			PrefUtils.setUserInfo(context, userName);
		}

		if (onPostExecuteListener != null) {
			onPostExecuteListener.onPostExecute();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Passing false lets a request that is already running finish; only the result callback is
		// replaced.
		cancel(false);
	}

	public interface OnPostExecuteListener {

		public void onPostExecute();
	}

	public interface OnLoginErrorListener {

		public void onLoginError();
	}

	private OnPostExecuteListener onPostExecuteListener;

	private OnLoginErrorListener onLoginErrorListener;

	public void setOnPostExecuteListener(OnPostExecuteListener onPostExecuteListener) {
		this.onPostExecuteListener = onPostExecuteListener;
	}

	public void setOnLoginErrorListener(OnLoginErrorListener onLoginErrorListener) {
		this.onLoginErrorListener = onLoginErrorListener;
	}
}
