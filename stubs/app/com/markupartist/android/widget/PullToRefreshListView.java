package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import ru.velmevik.android.R;

/**
 * Working replacement of the pull-to-refresh list widget (not served): a ListView whose first row
 * is the pull_to_refresh_header. Pulling down while the top is shown and releasing past the pull
 * distance shows the header's progress and calls onRefresh; onRefreshComplete hides it again.
 */
public class PullToRefreshListView extends ListView {

    /** How far, in pixels, the list must be pulled down to refresh. */
    private static final int PULL_DISTANCE = 60;

    private final View header;

    private final View progress;

    private OnRefreshListener onRefreshListener;

    private boolean refreshing;

    private float downY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        progress = header.findViewById(R.id.pull_to_refresh_progress);
        progress.setVisibility(View.GONE);
        addHeaderView(header);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        progress.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A refresh starts only after a full pull and release; the library also changes the
        // header's text and arrow while the list is pulled and refreshes when the header is
        // tapped.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= 0 && event.getY() - downY >= PULL_DISTANCE && !refreshing) {
                    refreshing = true;
                    progress.setVisibility(View.VISIBLE);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                }
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public interface OnRefreshListener {

        public void onRefresh();
    }
}
