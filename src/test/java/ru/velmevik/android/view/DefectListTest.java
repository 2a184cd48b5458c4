/*
 * Exercises the user's defect list tabs and a defect's page against the stub server after logging
 * in. Lists load one page at a time when scrolling reaches the last row, which holds a progress
 * item until an empty page ends the paging. A pull gesture on the first tab reloads it from the
 * first page. The page test opens a defect from the list, checks its fields, waits for
 * ImagesLoader to cache its small and original pictures, and follows the site link.
 */
package ru.velmevik.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ru.velmevik.android.R;
import ru.velmevik.android.TestSupport;
import ru.velmevik.android.api.RJDefect;
import ru.velmevik.android.api.RJHostsFactory;
import ru.velmevik.android.view.tools.ImagesLoader;
import ru.velmevik.stubserver.StubServer;

/** The lists of the user's defects and a defect's page, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DefectListTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.logIn();
    }

    /** Scrolls the list to its end, as a user reaching the last row would. */
    private static void scrollToEnd(ListView list) throws InterruptedException {
        // Selecting the last position and laying out at a fixed 480 by 800 makes the list see its
        // end, which is what starts the next page load.
        list.setSelection(list.getCount() - 1);
        list.layout(0, 0, 480, 800);
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void tabsPageThroughTheUsersDefectsAndPullReloads() throws Exception {
        DefectListActivity activity = Robolectric.buildActivity(DefectListActivity.class).setup().get();
        ListView fresh = activity.findViewById(R.id.defect_list_new_defects);
        scrollToEnd(fresh);
        // The first page of fresh defects holds five, newest first.
        TestSupport.waitFor(() -> TestSupport.ids(fresh).size() == 5);
        assertEquals(Arrays.asList("6", "5", "4", "3", "2"), TestSupport.ids(fresh));
        // Up to 40 tries of 100 ms each, until the count is the defects plus only the header,
        // meaning the progress row is gone.
        for (int i = 0; i < 40 && fresh.getCount() != TestSupport.ids(fresh).size() + 1; i++) {
            scrollToEnd(fresh);
            Thread.sleep(100);
        }
        // the header, six defects and no progress row: the empty page ended the paging
        assertEquals(Arrays.asList("6", "5", "4", "3", "2", "1"), TestSupport.ids(fresh));
        // Seven rows: the header at 0 and six defects, so the first defect is at position 1.
        assertEquals(7, fresh.getCount());
        View row = fresh.getAdapter().getView(1, null, fresh);
        assertEquals("Тверская улица, 13", ((TextView) row.findViewById(R.id.defect_item_address_text)).getText());
        assertEquals("Новый", ((TextView) row.findViewById(R.id.defect_item_state_text)).getText());
        assertEquals(((RJDefect) fresh.getItemAtPosition(1)).getDateFormatted(),
                ((TextView) row.findViewById(R.id.defect_item_date)).getText());

        // Tab 1 lists the waiting defects, 10 down to 7, and tab 2 the done ones, 12 and 11; each
        // tab pages on its own list.
        activity.getTabHost().setCurrentTab(1);
        ListView waiting = activity.findViewById(R.id.defect_list_wait_defects);
        scrollToEnd(waiting);
        TestSupport.waitFor(() -> TestSupport.ids(waiting).size() == 4);
        assertEquals(Arrays.asList("10", "9", "8", "7"), TestSupport.ids(waiting));
        activity.getTabHost().setCurrentTab(2);
        ListView done = activity.findViewById(R.id.defect_list_done_defects);
        scrollToEnd(done);
        TestSupport.waitFor(() -> TestSupport.ids(done).equals(Arrays.asList("12", "11")));

        int before = server.getRequests().size();
        fresh.setSelection(0);
        fresh.layout(0, 0, 480, 800);
        View progress = fresh.findViewById(R.id.pull_to_refresh_progress);
        long now = SystemClock.uptimeMillis();
        // A drag from y 10 down to y 200 over 300 ms, made while the list is at its top, counts as
        // a pull and shows the refresh progress at once.
        fresh.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        fresh.onTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 100, 200, 0));
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestSupport.waitFor(() -> progress.getVisibility() == View.GONE);
        // The reload requests "/my" again and restarts from the first page of five, so paging must
        // be repeated to reach all six.
        assertTrue(server.getRequests().subList(before, server.getRequests().size()).contains("/my"));
        assertEquals(Arrays.asList("6", "5", "4", "3", "2"), TestSupport.ids(fresh));
        for (int i = 0; i < 40 && TestSupport.ids(fresh).size() < 6; i++) {
            scrollToEnd(fresh);
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList("6", "5", "4", "3", "2", "1"), TestSupport.ids(fresh));

        // the main screen opened again in this process shows at once what the database holds
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Only create is run, without waiting, so the six ids must already be present when the
        // activity is created.
        Intent tab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(MainTabActivity.TAB_ADDED)).getContentAsIntent();
        DefectListActivity again = Robolectric.buildActivity(DefectListActivity.class, tab).create().get();
        assertEquals(Arrays.asList("6", "5", "4", "3", "2", "1"),
                TestSupport.ids(again.findViewById(R.id.defect_list_new_defects)));
    }

    @Test
    public void defectPageShowsTheDefectItsPhotosAndSiteLink() throws Exception {
        DefectListActivity list = Robolectric.buildActivity(DefectListActivity.class).setup().get();
        ListView fresh = list.findViewById(R.id.defect_list_new_defects);
        scrollToEnd(fresh);
        TestSupport.waitFor(() -> TestSupport.ids(fresh).size() == 5);
        // a state broadcast that names no state reloads nothing
        list.sendBroadcast(new Intent(AbstractRJActivity.ACTION_STATE_UPDATE));
        TestSupport.waitFor(() -> true);
        // The last row is the loading item, not a defect; clicking it starts no screen.
        int loading = fresh.getCount() - 1;
        assertFalse(fresh.getItemAtPosition(loading) instanceof RJDefect);
        fresh.performItemClick(fresh, loading, loading);
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        // Position 1 is defect "6", opened for a result with the defect passed as the
        // "extra_defect" parcelable.
        fresh.performItemClick(fresh, 1, 1);
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        DefectActivity defect = TestSupport.start(open);
        RJDefect shown = open.getParcelableExtra("extra_defect");
        assertEquals("6", shown.getDefectId());
        assertEquals("1", ((TextView) defect.findViewById(R.id.defect_photo_count)).getText());
        assertEquals("Разбитая дорога", ((TextView) defect.findViewById(R.id.defect_type_txt)).getText());
        assertEquals("Тверская улица, 13", ((TextView) defect.findViewById(R.id.defect_address_text)).getText());
        assertEquals("Новый", ((TextView) defect.findViewById(R.id.defect_status_text)).getText());
        assertEquals("Колея", ((TextView) defect.findViewById(R.id.defect_comment_text)).getText());
        assertEquals(AbstractRJActivity.MAIN_FORMAT.format(1700000600000L),
                ((TextView) defect.findViewById(R.id.defect_date_text_view)).getText());
        // The default loader is shared, so its cache shows the small picture has been fetched; the
        // server log confirms the path "/pictures/small/6_1.jpg".
        ImagesLoader loader = ImagesLoader.getDefaultImagesLoader(defect);
        TestSupport.waitFor(() -> loader.hasCachedImage(shown.getFirstSmallFreshUrl()));
        assertTrue(server.getRequests().contains("/pictures/small/6_1.jpg"));

        defect.findViewById(R.id.defect_photo_layout).performClick();
        PhotoUrlGridGridActivity photos = TestSupport.start(shadowOf(defect).getNextStartedActivity());
        GridView grid = photos.findViewById(R.id.gridview);
        // Clicking the first grid cell opens the viewer with the original-size URL of the same
        // picture.
        photos.onItemClick(grid, null, 0, 0);
        Intent view = shadowOf(photos).getNextStartedActivity();
        assertEquals(server.getBaseUrl() + "/pictures/original/6_1.jpg", view.getStringExtra("extra_photo_url"));
        PhotoViewActivity original = TestSupport.start(view);
        TestSupport.waitFor(() -> loader.hasCachedImage(view.getStringExtra("extra_photo_url")));
        assertTrue(original.findViewById(R.id.photo) != null);

        defect.findViewById(R.id.defect_show_on_site).performClick();
        Intent site = shadowOf(defect).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The site link is a view intent for the web server address followed by the defect id and
        // a slash.
        assertEquals(RJHostsFactory.getWebServer() + "/6/", site.getDataString());
    }
}
