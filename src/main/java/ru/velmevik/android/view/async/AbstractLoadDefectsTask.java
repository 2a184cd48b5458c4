/*
 * Runs in the background, fetching the user's defects once for each requested status and saving
 * each batch to the local database. All batches are joined into one list. If the client throws
 * RJError, the task stores the error in rjError and cancels itself, so subclasses get the outcome
 * through onCancelled rather than onPostExecute.
 */
package ru.velmevik.android.view.async;

import android.content.Context;
import android.os.AsyncTask;

import java.util.LinkedList;
import java.util.List;

import ru.velmevik.android.api.RJDefect;
import ru.velmevik.android.api.RJDefectStatus;
import ru.velmevik.android.api.RJError;
import ru.velmevik.android.api.RosJamaClient;
import ru.velmevik.android.api.methods.DefectListResponse;
import ru.velmevik.android.api.methods.useraction.GetUserDefectListRequest;
import ru.velmevik.android.view.utils.DbUtils;

public abstract class AbstractLoadDefectsTask extends AsyncTask<Integer, Void, List<RJDefect>> {

	private Context ctx;

	private RosJamaClient client;

	private List<RJDefectStatus> states;

	/**
	 * Set only when a request fails, so subclasses can tell failure from an empty result.
	 */
	protected RJError rjError;

	public AbstractLoadDefectsTask(Context ctx, RosJamaClient client, List<RJDefectStatus> states) {
		this.ctx = ctx;
		this.client = client;
		this.states = states;
	}

	@Override
	protected List<RJDefect> doInBackground(Integer... params) {
		List<RJDefect> result = new LinkedList<RJDefect>();
		try {
			DefectListResponse response;
			for (RJDefectStatus state: states) {
				// The same first argument is sent with every status request.
				response = (DefectListResponse) client.performRequest(new GetUserDefectListRequest(state, params[0]));
				DbUtils.saveOrUpdateDefectList(ctx, response.getDefects());
				result.addAll(response.getDefects());
			}
		} catch (RJError error) {
			rjError = error;
			// Batches fetched before the failure are kept in the database and in the returned
			// list.
			cancel(false);
		}
		return result;
	}

	@Override
	protected abstract void onPostExecute(List<RJDefect> result);
}
