/*
 * Backs a paged, pull-to-refresh list of defects filtered by a set of statuses. Rows are the
 * defects, kept sorted by RJDefectComparator, plus an optional trailing progress row. itemCount
 * counts both, so getCount exceeds the defect count by one while the progress row shows. Rows
 * start from defects cached in the local database. Scrolling to the end runs LoadDefectsAsyncTask
 * for the next page, while refresh runs UpdateDefectsAsyncTask on page 0, which rewrites the cache
 * per status and replaces the list. Both tasks advance currentPage before running and show errors
 * as a notification.
 */
package ru.velmevik.android.view.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ru.velmevik.android.R;
import ru.velmevik.android.api.RJDefect;
import ru.velmevik.android.api.RJDefectStatus;
import ru.velmevik.android.api.RJError;
import ru.velmevik.android.api.RosJamaClient;
import ru.velmevik.android.api.methods.DefectListResponse;
import ru.velmevik.android.api.methods.useraction.GetUserDefectListRequest;
import ru.velmevik.android.view.async.AbstractLoadDefectsTask;
import ru.velmevik.android.view.comparators.RJDefectComparator;
import ru.velmevik.android.view.tools.ImagesLoader;
import ru.velmevik.android.view.utils.AppUiUtils;
import ru.velmevik.android.view.utils.DbUtils;

public class DefectListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    public static final int ITEM_TYPE = 0;
    public static final int PROGRESS_TYPE = 1;
    private RosJamaClient client;
    /**
     * Starts at 1 for the trailing progress row. Each new defect adds one, and remove, clear and
     * removeProgressBar subtract.
     */
    private int itemCount = 1;
    private int prevItemCount = 0;
    /**
     * -1 means no page requested yet. Each task's onPreExecute increments it, and clear resets it.
     */
    private int currentPage = -1;
    /**
     * Set when a page comes back empty or paging fails; while true, onScroll starts no more loads.
     * Only clear resets it.
     */
    private boolean finishLoad;
    private List<RJDefect> defectList = new ArrayList<RJDefect>();
    private Context ctx;
    private List<RJDefectStatus> states;
    private PullToRefreshListView puller;

    public DefectListAdapter(Context ctx, RosJamaClient client, List<RJDefect> defectList, RJDefectStatus... states) {
        this.ctx = ctx;
        this.client = client;
        this.states = Arrays.asList(states);
        add(defectList);
    }

    public DefectListAdapter(Context ctx, RosJamaClient client, RJDefectStatus... states) {
        this.ctx = ctx;
        this.states = Arrays.asList(states);
        this.client = client;

        // Fills from the database on the calling thread, with the same status filter used for
        // network requests.
        add(DbUtils.getDefectsByStatus(ctx, 30, states));
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int i) {
        // Positions past the defects belong to the progress row and return an empty string.
        // getView casts to RJDefect only for item rows.
        return defectList.size() > i ? defectList.get(i) : "";
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Returns how many defects were new. Existing ones are replaced in place and count zero. For
     * example, with [A,B] and input [B,C], B is replaced and C is added, so the result is 1 and
     * itemCount grows by 1.
     */
    public int add(List<RJDefect> defectList) {
        int added = 0;

        for (RJDefect addedDefect : defectList) {
            if (add(addedDefect)) {
                added++;
            }
        }
        return added;
    }

    public void remove(RJDefect defect) {
        // Matches by equals, the same test add uses to find duplicates.
        defectList.remove(defect);
        itemCount--;
        notifyDataSetChanged();
    }

    public void loadFromDb() {
        clear();
        // Same status filter as the constructors, converted back to an array for the varargs call.
        add(DbUtils.getDefectsByStatus(ctx, 30, states.toArray(new RJDefectStatus[states.size()])));
    }

    /**
     * Searches linearly with equals. A match is replaced at its position, with no re-sort and no
     * count change. A new defect is appended, the whole list is re-sorted and itemCount grows.
     * Returns true only for a new defect.
     */
    public boolean add(RJDefect addedDefect) {
        boolean isAddedNew = true;
        int pos = 0;

        for (RJDefect adaptedDefect : defectList) {
            if (adaptedDefect.equals(addedDefect)) {
                isAddedNew = false;
                break;
            }
            pos++;
        }
        if (!isAddedNew) {
            defectList.remove(pos);
            defectList.add(pos, addedDefect);
        } else {
            defectList.add(addedDefect);
            Collections.sort(defectList, new RJDefectComparator());
            itemCount++;
            isAddedNew = true;
        }
        notifyDataSetChanged();
        return isAddedNew;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int type = getItemViewType(i);

        if (type == ITEM_TYPE) {
            ViewHolder vh;

            // A recycled view may be a progress row, which is inflated without a tag, so it is
            // inflated again rather than cast to a holder.
            if (view == null || view.getTag() == null) {
                view = LayoutInflater.from(ctx).inflate(R.layout.list_defect_item, null);
                vh = new ViewHolder(view);
                view.setTag(vh);
            } else
                vh = (ViewHolder) view.getTag();
            vh.build((RJDefect) getItem(i));
        } else if (type == PROGRESS_TYPE) {
            // The progress row is inflated fresh each time and never recycled.
            view = LayoutInflater.from(ctx).inflate(R.layout.list_progress_item, null);
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the defect count is the progress row, whatever itemCount is.
        return defectList.size() > position ? ITEM_TYPE : PROGRESS_TYPE;

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loading starts once the last row is visible. prevItemCount blocks a second request for
        // the same total, and finishLoad stops requests after an empty page.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            if (totalItemCount != prevItemCount && !finishLoad) {
                prevItemCount = totalItemCount;
                loadNext();
            }
        }
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    public void refresh() {
        // Refreshing means page 0 with old rows cleared, and only after the fetch succeeds.
        loadPage(0, true);
    }

    public void loadNext() {
        // The argument is read before onPreExecute increments currentPage, so the task receives
        // the value from before the increment. The first call passes -1 and leaves currentPage at
        // 0.
        new LoadDefectsAsyncTask()
                .execute(currentPage);
    }

    public void loadPage(int page, boolean clearOldData) {
        new UpdateDefectsAsyncTask(clearOldData)
                .execute(page);
    }

    public void setManagedList(PullToRefreshListView list) {
        puller = list;
    }

    /**
     * Subtracts only the defect rows, so a progress row still present survives. Paging and the
     * scroll trigger are reset, and finishLoad cleared, so loading restarts from the beginning.
     */
    private void clear() {
        itemCount -= defectList.size();
        defectList.clear();
        currentPage = -1;
        prevItemCount = 0;
        finishLoad = false;
        notifyDataSetChanged();
    }

    private void refreshComplete() {
        // No list is attached until setManagedList is called, so completion is then skipped.
        if (puller != null)
            puller.onRefreshComplete();
    }

    private void finishLoading() {
        finishLoad = true;
        removeProgressBar();
    }

    public void removeProgressBar() {
        // Drops a row only while the count still includes the progress row, so repeated calls
        // remove it at most once.
        if (itemCount > defectList.size()) {
            itemCount--;
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        private ImageView defectImg;
        private TextView defectAddress;
        private TextView defectDate;
        private TextView defectState;
        private ImageView defectTypeImg;
        private ImageView defectStateImg;

        public ViewHolder(View view) {
            defectImg = (ImageView) view.findViewById(R.id.defect_item_img);
            defectAddress = (TextView) view.findViewById(R.id.defect_item_address_text);
            defectDate = (TextView) view.findViewById(R.id.defect_item_date);
            defectState = (TextView) view.findViewById(R.id.defect_item_state_text);
            defectTypeImg = (ImageView) view.findViewById(R.id.defect_item_type_img);
            defectStateImg = (ImageView) view.findViewById(R.id.defect_item_state_img);
        }

        private void build(RJDefect defect) {
            // A cached thumbnail is shown at once. Otherwise a placeholder is set and the loader
            // fetches into this view.
            if (ImagesLoader.getDefaultImagesLoader(ctx).hasCachedImage(defect.getFirstSmallFreshUrl()))
                defectImg.setImageBitmap(ImagesLoader.getDefaultImagesLoader(ctx).getCachedImage(defect.getFirstSmallFreshUrl()));
            else {
                defectImg.setImageResource(R.drawable.img_default);
                ImagesLoader.getDefaultImagesLoader(ctx).loadImage(defectImg, defect.getFirstSmallFreshUrl());
            }

            defectAddress.setText(defect.getAddress().getAddress());
            defectState.setText(defect.getStatusDescription());
            defectDate.setText(defect.getDateFormatted());
            defectStateImg.setImageResource(AppUiUtils.getStatusImg(defect.getStatus()));
            defectTypeImg.setImageResource(AppUiUtils.getTypeImg(defect.getDefectType()));

        }
    }

    private class UpdateDefectsAsyncTask extends AbstractLoadDefectsTask {
        private boolean clearOldData;

        public UpdateDefectsAsyncTask(boolean clearOldData) {
            super(ctx, client, states);
            this.clearOldData = clearOldData;
        }

        @Override
        protected void onPreExecute() {
            // Counts the refresh as a page request. A successful clear then sets currentPage back
            // to -1.
            currentPage++;
        }

        @Override
        protected List<RJDefect> doInBackground(Integer... integers) {
            List<RJDefect> result = new LinkedList<RJDefect>();

            try {
                DefectListResponse defectResponse;
                for (RJDefectStatus state : states) {
                    // One request per status, all for the same page. For each status the cached
                    // rows are deleted and replaced by the returned page before the next request.
                    defectResponse = (DefectListResponse) client.performRequest(new GetUserDefectListRequest(state, integers[0]));
                    DbUtils.deleteDefectsByState(ctx, state);
                    DbUtils.saveOrUpdateDefectList(ctx, defectResponse.getDefects());
                    result.addAll(defectResponse.getDefects());
                }
            } catch (RJError rjError) {
                this.rjError = rjError;
                // cancel makes AsyncTask run onCancelled instead of onPostExecute. Pages already
                // saved to the database for earlier statuses are not added to the list.
                cancel(false);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<RJDefect> rjDefects) {
            // Clearing waits until the fetch has succeeded, so old rows stay visible during the
            // refresh and remain if it fails.
            if (clearOldData)
                clear();
            add(rjDefects);
            refreshComplete();
        }

        @Override
        protected void onCancelled() {
            // Shows the stored error and stops the pull indicator. Paging state stays as it was.
            AppUiUtils.showNotification(ctx, rjError.getMessage(), Toast.LENGTH_SHORT);
            refreshComplete();
        }
    }

    private class LoadDefectsAsyncTask extends AbstractLoadDefectsTask {
        public LoadDefectsAsyncTask() {
            super(ctx, client, states);
        }

        @Override
        protected void onPreExecute() {
            currentPage++;
        }

        @Override
        protected void onPostExecute(List<RJDefect> rjDefects) {
            // A non-empty page that added nothing new, such as ten defects all already listed,
            // requests the next page at once. An empty page ends paging and removes the progress
            // row.
            int added = add(rjDefects);

            if (!rjDefects.isEmpty()) {
                if (added == 0)
                    loadNext();
            } else {
                finishLoading();
            }
            refreshComplete();
            if (prevItemCount == 0 && puller != null)
                puller.setSelection(1); // показ первого элемента
        }

        @Override
        protected void onCancelled() {
            AppUiUtils.showNotification(ctx, rjError.getMessage(), Toast.LENGTH_SHORT);
            // A paging failure stops further scroll loads until clear resets finishLoad.
            finishLoading();
        }
    }

    /**
     * Reads the cache off the main thread, adds the result, then starts network paging with
     * loadNext.
     */
    private class LoadDefectsFromDbAsyncTask extends AsyncTask<Void, Void, List<RJDefect>> {

        @Override
        protected List<RJDefect> doInBackground(Void... voids) {
            return DbUtils.getDefectsByStatus(ctx, 30, states.toArray(new RJDefectStatus[states.size()]));
        }

        @Override
        protected void onPostExecute(List<RJDefect> rjDefects) {
            add(rjDefects);
            loadNext();
        }
    }
}
