/*
 * Drives the add-defect flow end to end under Robolectric against the stub server. A photo is
 * taken and the add screen fills its address by geocoding; the type, comment, photo grid and map
 * screens are each started for a result and their answers are fed back through TestSupport.answer.
 * Sending then creates defect "14" on the server, which appears in the new-defects list. Shared
 * helpers answer camera requests by writing a photo, with the given coordinates, where the camera
 * intent asked. Further tests cover a search with no match, a photo far from any address, and a
 * gallery URI with no file path.
 */
package ru.velmevik.android.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import ru.velmevik.android.R;
import ru.velmevik.android.RJApp;
import ru.velmevik.android.TestSupport;
import ru.velmevik.android.view.map.PointOverlay;
import ru.velmevik.stubserver.StubData;
import ru.velmevik.stubserver.StubServer;

/** Adding a defect, from the camera to the "new" list, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AddDefectTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.logIn();
        // External storage is set to mounted so that code checking the storage state sees it
        // available when photos are taken or saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Reads the second text line of a flat button by looking up the shared child id inside the
     * given button; used for the address and type shown on the add screen.
     */
    static String secondLine(android.app.Activity activity, int flatButtonId) {
        return ((TextView) activity.findViewById(flatButtonId).findViewById(R.id.flat_btn_second_line_txt)).getText().toString();
    }

    /** Answers a camera request by writing the photo where the camera was asked to. */
    static File takePhoto(android.app.Activity activity, double lat, double lon) throws Exception {
        // The activity's next for-result start must be the image capture intent; the photo is
        // written to the file named by its EXTRA_OUTPUT URI.
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File file = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        TestSupport.photo(file, lat, lon);
        // The result carries no data intent, because the photo is already at the path the camera
        // was given.
        shadowOf(activity).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
        return file;
    }

    @Test
    public void photoToSentDefectInNewList() throws Exception {
        // The list activity is created first, so it is alive to show the sent defect at the end of
        // the test.
        DefectListActivity list = Robolectric.buildActivity(DefectListActivity.class).setup().get();
        AddDefectPhotoGroupActivity addTab = StartLoginTest.launchAddTab();
        addTab.findViewById(R.id.main_take_photo_btn).performClick();
        takePhoto(addTab, 55.7612, 37.6093);
        Intent addIntent = shadowOf(addTab.getParent()).getNextStartedActivity();
        AddDefectActivity add = TestSupport.start(addIntent);
        // The address is filled in asynchronously from the photo's position, so the test waits
        // until it is non-empty; 55.7612, 37.6093 resolves to "Москва, Тверская улица, 13".
        TestSupport.waitFor(() -> secondLine(add, R.id.defect_address_btn).length() > 0);
        assertEquals("Москва, Тверская улица, 13", secondLine(add, R.id.defect_address_btn));
        assertEquals(View.VISIBLE, add.findViewById(R.id.defect_type_btn).findViewById(R.id.flat_btn_left_img).getVisibility());

        add.findViewById(R.id.defect_type_btn).performClick();
        IntentForResult typeRequest = shadowOf(add).getNextStartedActivityForResult();
        DefectTypeActivity type = TestSupport.start(typeRequest.intent);
        ListView types = type.findViewById(R.id.defect_tipe_list);
        // Rows are populated so child views exist. After the click, each row is rebuilt through
        // getView with its own view as convertView, so the checked marks are refreshed before only
        // row 2, labelled hatch, is expected to be checked.
        shadowOf(types).populateItems();
        types.getChildAt(2).performClick();
        for (int i = 0; i < types.getChildCount(); i++) {
            types.getAdapter().getView(i, types.getChildAt(i), types);
        }
        for (int i = 0; i < types.getChildCount(); i++) {
            assertEquals(i == 2, ((CheckedTextView) types.getChildAt(i).findViewById(R.id.defect_type_checked_text)).isChecked());
        }
        type.findViewById(R.id.done_btn).performClick();
        TestSupport.answer(add, typeRequest.intent, type);
        assertEquals(add.getString(R.string.hatch), secondLine(add, R.id.defect_type_btn));

        add.findViewById(R.id.defect_comment_btn).performClick();
        IntentForResult commentRequest = shadowOf(add).getNextStartedActivityForResult();
        AddCommentActivity comment = TestSupport.start(commentRequest.intent);
        ((EditText) comment.findViewById(R.id.add_comment_edit_text)).setText("Люк без крышки");
        comment.findViewById(R.id.add_comment_btn).performClick();
        TestSupport.answer(add, commentRequest.intent, comment);

        add.findViewById(R.id.defect_photo_layout).performClick();
        IntentForResult gridRequest = shadowOf(add).getNextStartedActivityForResult();
        PhotoLocalGridGridActivity grid = TestSupport.start(gridRequest.intent);
        GridView cells = grid.findViewById(R.id.gridview);
        // The grid shows one cell per photo plus a final cell that opens a choice dialog: item 0
        // starts the camera and item 1 the gallery. One photo gives two cells.
        assertEquals(2, cells.getAdapter().getCount());
        grid.onItemClick(cells, null, 1, 1);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choice).clickOnItem(0);
        // After the camera photo there are three cells. Index 2 is the choice cell again, and the
        // gallery pick adds a third photo. Deleting index 0 then removes the first photo, leaving
        // the camera photo and the picked file, so the add screen shows "2".
        File second = takePhoto(grid, 55.7515, 37.5970);
        assertEquals(3, cells.getAdapter().getCount());
        grid.onItemClick(cells, null, 2, 2);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        File picked = TestSupport.photo(new File(grid.getFilesDir(), "picked.jpg"), 55.7, 37.5);
        shadowOf(grid).receiveResult(shadowOf(grid).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        grid.onItemLongClick(cells, null, 0, 0);
        grid.onContextItemSelected(new RoboMenuItem(R.id.menu_photo_delete));
        TestSupport.answer(add, gridRequest.intent, grid);
        assertEquals("2", ((TextView) add.findViewById(R.id.defect_photo_count)).getText().toString());

        add.findViewById(R.id.defect_address_btn).performClick();
        IntentForResult mapRequest = shadowOf(add).getNextStartedActivityForResult();
        // The map opens at the defect's point, so the centre's latitude in microdegrees is
        // 55761200, within 1, for 55.7612.
        ActivityController<RJMapActivity> mapController = Robolectric.buildActivity(RJMapActivity.class, mapRequest.intent).setup();
        RJMapActivity map = mapController.get();
        MapView mapView = map.findViewById(R.id.map_view);
        GeoPoint before = mapView.getMapCenter();
        assertEquals(55761200, before.getLatitudeE6(), 1);
        // A search intent is delivered to the running map. The centre is compared by reference, so
        // the wait ends once a new point object is set; "Арбат 10" resolves to latitude 55.7516,
        // marked by a single PointOverlay.
        mapController.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Арбат 10"));
        TestSupport.waitFor(() -> mapView.getMapCenter() != before);
        assertEquals(55751600, mapView.getMapCenter().getLatitudeE6(), 1);
        assertEquals(1, mapView.getOverlays().size());
        assertTrue(mapView.getOverlays().get(0) instanceof PointOverlay);
        TestSupport.answer(add, mapRequest.intent, map);
        // The address returned to the add screen is the search text itself, not a geocoded name.
        assertEquals("Арбат 10", secondLine(add, R.id.defect_address_btn));
        // The query is saved to the suggestion provider asynchronously, so the test waits until it
        // is listed.
        TestSupport.waitFor(() -> suggestions(map).contains("Арбат 10"));

        // The request count before sending marks where to start looking for the list reload in the
        // server's request log.
        int added = server.getRequests().size();
        add.findViewById(R.id.defect_send_button).performClick();
        TestSupport.waitFor(add::isFinishing);
        // The new defect gets id "14" from the stub. Its latitude comes from the searched point,
        // not the photo, and its pictures arrive in grid order with the same bytes as the local
        // files.
        StubData.Defect sent = server.getData().getDefect("14");
        assertEquals("Люк без крышки", sent.commentFresh);
        assertEquals("hatch", sent.type);
        assertEquals("Арбат 10", sent.address);
        assertEquals("55.7516", sent.latitude);
        assertEquals(2, sent.pictures.size());
        assertArrayEquals(Files.readAllBytes(second.toPath()), server.getData().picture(sent.pictures.get(0)));
        assertArrayEquals(Files.readAllBytes(picked.toPath()), server.getData().picture(sent.pictures.get(1)));

        // After a send the list is reloaded through "/my", and the new defect must appear at
        // position 1, since position 0 holds the list header.
        TestSupport.waitFor(() -> server.getRequests().subList(added, server.getRequests().size()).contains("/my"));
        ListView newList = list.findViewById(R.id.defect_list_new_defects);
        TestSupport.waitFor(() -> newList.getAdapter().getCount() > 1
                && "14".equals(((ru.velmevik.android.api.RJDefect) newList.getItemAtPosition(1)).getDefectId()));
    }

    @Test
    public void searchWithoutMatchLeavesThePoint() throws Exception {
        // The map is opened with a position and an address in its extras, as the add screen would
        // open it.
        Intent intent = new Intent(RJApp.getContext(), RJMapActivity.class).putExtra("lat", 59.9357f)
                .putExtra("lon", 30.3259f).putExtra("extra_addr", "Невский проспект, 28");
        ActivityController<RJMapActivity> controller = Robolectric.buildActivity(RJMapActivity.class, intent).setup();
        MapView mapView = controller.get().findViewById(R.id.map_view);
        View addressField = controller.get().findViewById(R.id.map_address);
        addressField.performClick();
        GeoPoint before = mapView.getMapCenter();
        int requests = server.getRequests().size();
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Нигде"));
        // Because a failed search changes nothing visible, the test waits for the request to reach
        // the server and then sleeps, giving the reply time to be handled before checking.
        TestSupport.waitFor(() -> server.getRequests().size() > requests);
        Thread.sleep(200);
        TestSupport.waitFor(() -> true);
        // The same centre object shows the point was not moved; the address field stays visible
        // and no result carrying "lat" was set.
        assertTrue(before == mapView.getMapCenter());
        assertEquals(View.VISIBLE, addressField.getVisibility());
        assertFalse(shadowOf(controller.get()).getResultIntent() != null
                && shadowOf(controller.get()).getResultIntent().hasExtra("lat"));
    }

    @Test
    public void photoFarFromAnyAddressLeavesTheAddressEmpty() throws Exception {
        // The photo is placed at 40.0, 170.0, where the stub finds no address; the geocode request
        // is still sent, and the address line stays empty.
        File far = TestSupport.photo(new File(RJApp.getContext().getFilesDir(), "far.jpg"), 40.0, 170.0);
        int requests = server.getRequests().size();
        AddDefectActivity add = Robolectric.buildActivity(AddDefectActivity.class,
                new Intent().putExtra(AbstractRJActivity.EXTRA_PHOTO_PATH, far.getPath())).setup().get();
        TestSupport.waitFor(() -> server.getRequests().size() > requests);
        // The pause gives the empty reply time to be handled, since there is no change to wait
        // for.
        Thread.sleep(200);
        TestSupport.waitFor(() -> true);
        assertEquals("", secondLine(add, R.id.defect_address_btn));
    }

    /** A gallery whose pictures have no file path, only a name. */
    public static class NoPathGallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns the same single row that holds only a display name, so a lookup of a
         * file path column finds nothing.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {"7.jpg"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void galleryPickWithoutAFilePathFallsBackToTheUriPath() throws Exception {
        // The provider is registered under the authority used in the picked content URI below.
        Robolectric.setupContentProvider(NoPathGallery.class, "test.gallery");
        AddDefectPhotoGroupActivity addTab = StartLoginTest.launchAddTab();
        addTab.findViewById(R.id.main_gallery_photo_btn).performClick();
        shadowOf(addTab).receiveResult(shadowOf(addTab).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery/images/7")));
        // With no file path available, the path passed to the add screen is the URI's path,
        // "/images/7".
        assertEquals("/images/7", shadowOf(addTab.getParent()).getNextStartedActivity()
                .getStringExtra(AbstractRJActivity.EXTRA_PHOTO_PATH));
    }

    /**
     * Collects the "query" column of every row in the search suggestion provider, one per line, so
     * callers can check with contains; the cursor is closed after reading.
     */
    private static String suggestions(android.app.Activity activity) {
        StringBuilder all = new StringBuilder();
        Cursor cursor = activity.getContentResolver().query(
                Uri.parse("content://ru.velmevik.android.view.providers.SuggestionProvider/suggestions"),
                null, null, null, null);
        while (cursor.moveToNext()) {
            all.append(cursor.getString(cursor.getColumnIndexOrThrow("query"))).append('\n');
        }
        cursor.close();
        return all.toString();
    }
}
