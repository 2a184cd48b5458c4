/*
 * Drives the defect edit flow end to end under Robolectric against the stub server held in server.
 * Each step works the way the app does: a click starts an activity for result, and the test takes
 * that pending request from the shadow. It then starts the target screen through TestSupport, acts
 * on it, and passes the screen back with TestSupport.answer, innermost screen first. fetch writes
 * the server's defect into the local database before any screen opens, so edit screens and lists
 * see the same record. Assertions read the stub server's data and the calling screens, so both
 * what was sent and what is shown get checked.
 */
package ru.velmevik.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;


import ru.velmevik.android.R;
import ru.velmevik.android.RJApp;
import ru.velmevik.android.TestSupport;
import ru.velmevik.android.api.RJDefect;
import ru.velmevik.android.api.methods.DefectResponse;
import ru.velmevik.android.api.methods.useraction.GetUserDefectRequest;
import ru.velmevik.android.view.utils.DbUtils;
import ru.velmevik.stubserver.StubData;
import ru.velmevik.stubserver.StubServer;

/** Editing, changing the state of and deleting a defect, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class EditDefectTest {

    /**
     * Set anew in setUp for each test; tests read its data and request log to see what the app
     * really sent.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server must exist before logging in, since TestSupport.logIn runs against it.
        server = TestSupport.server();
        TestSupport.logIn();
        // Marks external storage as mounted before any screen starts, so code that checks the
        // storage state finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The defect as the lists hold it: fetched from the server and kept in the database. */
    static RJDefect fetch(String id) throws Exception {
        // Goes through the app's own client with the logged-in session, so the defect holds what
        // the server has now. Saving it afterwards lets later lookups by id through DbUtils find
        // it, which deleteRemovesTheDefectEverywhere relies on.
        RJDefect defect = ((DefectResponse) RJApp.getClient().performRequest(new GetUserDefectRequest(id))).getDefect();
        DbUtils.saveOrUpdateDefect(RJApp.getContext(), defect);
        return defect;
    }

    /**
     * setup() takes the activity through create, start and resume, so the returned page already
     * has its views bound to the defect given under "extra_defect".
     */
    static DefectActivity openDefect(RJDefect defect) {
        return Robolectric.buildActivity(DefectActivity.class,
                new Intent(RJApp.getContext(), DefectActivity.class).putExtra("extra_defect", defect)).setup().get();
    }

    /** Picks a state in DefectStateActivity started from edit, and hands it back. */
    private static void pickState(EditDefectActivity edit, int position) throws Exception {
        // The click only queues a start-for-result, so the request is taken from edit's shadow and
        // its intent is used to open the state screen by hand.
        edit.findViewById(R.id.defect_status_btn).performClick();
        IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        DefectStateActivity states = TestSupport.start(request.intent);
        ListView list = states.findViewById(R.id.defect_state_list);
        // populateItems creates the adapter's rows as child views; without it getChildAt would
        // find nothing in a list that was never laid out.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
        // Done is clicked before answer so that states has set its result; answer then delivers it
        // to edit for the same request intent.
        states.findViewById(R.id.done_btn).performClick();
        TestSupport.answer(edit, request.intent, states);
    }

    @Test
    public void editsAFreshDefectAndShowsItFetchedAgain() throws Exception {
        // Defect 6 is fetched first, so the page and the local database both start from the
        // server's version.
        DefectActivity page = openDefect(fetch("6"));
        page.findViewById(R.id.defect_edit_btn).performClick();
        IntentForResult editRequest = shadowOf(page).getNextStartedActivityForResult();
        EditDefectActivity edit = TestSupport.start(editRequest.intent);

        edit.findViewById(R.id.defect_type_btn).performClick();
        IntentForResult typeRequest = shadowOf(edit).getNextStartedActivityForResult();
        DefectTypeActivity type = TestSupport.start(typeRequest.intent);
        ListView types = type.findViewById(R.id.defect_tipe_list);
        shadowOf(types).populateItems();
        // Row index 3 of the type list is the choice that the later checks expect as "rails" on
        // the server and "Переезд" on the page.
        types.getChildAt(3).performClick();
        TestSupport.answer(edit, typeRequest.intent, type);

        edit.findViewById(R.id.defect_address_btn).performClick();
        IntentForResult mapRequest = shadowOf(edit).getNextStartedActivityForResult();
        // The map is built with its controller, not TestSupport.start, because the search query
        // arrives later through newIntent, the way a system search delivers it.
        ActivityController<RJMapActivity> map = Robolectric.buildActivity(RJMapActivity.class, mapRequest.intent).setup();
        map.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Невский 28"));
        // The map does not set its result at once after the search, so the test polls until a
        // result intent exists before answering edit.
        TestSupport.waitFor(() -> shadowOf(map.get()).getResultIntent() != null);
        TestSupport.answer(edit, mapRequest.intent, map.get());

        edit.findViewById(R.id.defect_comment_btn).performClick();
        IntentForResult commentRequest = shadowOf(edit).getNextStartedActivityForResult();
        AddCommentActivity comment = TestSupport.start(commentRequest.intent);
        ((EditText) comment.findViewById(R.id.add_comment_edit_text)).setText("Колея глубже");
        comment.findViewById(R.id.add_comment_btn).performClick();
        TestSupport.answer(edit, commentRequest.intent, comment);

        edit.findViewById(R.id.defect_photo_layout).performClick();
        IntentForResult gridRequest = shadowOf(edit).getNextStartedActivityForResult();
        PhotoEditGridActivity grid = TestSupport.start(gridRequest.intent);
        GridView cells = grid.findViewById(R.id.gridview);
        // Clicking cell 1 opens a dialog; choosing its item 0 leads to a photo taken through
        // AddDefectTest.takePhoto at the given latitude and longitude.
        grid.onItemClick(cells, null, 1, 1);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        AddDefectTest.takePhoto(grid, 59.93, 30.32);
        // A long press on cell 0 then the delete menu item removes that photo, leaving the grid
        // adapter with 2 items after one add and one delete.
        grid.onItemLongClick(cells, null, 0, 0);
        grid.onContextItemSelected(new RoboMenuItem(R.id.menu_photo_delete));
        assertEquals(2, cells.getAdapter().getCount());
        TestSupport.answer(edit, gridRequest.intent, grid);

        // Done sends the edit; edit finishes only after the send completes, so waiting on
        // isFinishing orders the server checks after it.
        edit.findViewById(R.id.done_btn).performClick();
        TestSupport.waitFor(edit::isFinishing);
        StubData.Defect held = server.getData().getDefect("6");
        assertEquals("rails", held.type);
        assertEquals("Невский 28", held.address);
        assertEquals("Колея глубже", held.commentFresh);
        // One picture remains on the server and 6_1.jpg is no longer among them.
        assertEquals(1, held.pictures.size());
        assertFalse(held.pictures.contains("6_1.jpg"));

        // Edit's result is given to page only after edit has finished; page then shows the new
        // type and address and sets 102 as its own result code.
        TestSupport.answer(page, editRequest.intent, edit);
        assertEquals("Переезд", ((TextView) page.findViewById(R.id.defect_type_txt)).getText());
        assertEquals("Невский 28", ((TextView) page.findViewById(R.id.defect_address_text)).getText());
        assertEquals(102, shadowOf(page).getResultCode());
    }

    @Test
    public void inProgressMovesTheDefectFromTheNewTabToTheWaitingTab() throws Exception {
        DefectListActivity list = Robolectric.buildActivity(DefectListActivity.class).setup().get();
        ListView fresh = list.findViewById(R.id.defect_list_new_defects);
        // The list gets an explicit size so that rows are created for it under Robolectric.
        fresh.layout(0, 0, 480, 800);
        // Rows load from the server without blocking, so the test waits until defect 5 appears in
        // the new-defects list.
        TestSupport.waitFor(() -> TestSupport.ids(fresh).contains("5"));
        // Switching to tab 1 and back leaves tab 0 selected through the tab host before its list
        // is clicked.
        list.getTabHost().setCurrentTab(1);
        list.getTabHost().setCurrentTab(0);
        // The row at position 2 opens defect 5, whose state is checked after the edit.
        fresh.performItemClick(fresh, 2, 2);
        IntentForResult pageRequest = shadowOf(list).getNextStartedActivityForResult();
        DefectActivity page = TestSupport.start(pageRequest.intent);
        page.findViewById(R.id.defect_edit_btn).performClick();
        IntentForResult editRequest = shadowOf(page).getNextStartedActivityForResult();
        EditDefectActivity edit = TestSupport.start(editRequest.intent);

        // In this defect's state list, row 1 is the state the server records as "inprogress".
        pickState(edit, 1);
        edit.findViewById(R.id.done_btn).performClick();
        TestSupport.waitFor(edit::isFinishing);
        assertEquals("inprogress", server.getData().getDefect("5").state);

        // Results travel back in reverse order of opening, edit to page and then page to list.
        // After that the list reloads, and defect 5 leaves the new tab and shows up in the waiting
        // tab.
        TestSupport.answer(page, editRequest.intent, edit);
        TestSupport.answer(list, pageRequest.intent, page);
        TestSupport.waitFor(() -> !TestSupport.ids(fresh).contains("5"));
        ListView waiting = list.findViewById(R.id.defect_list_wait_defects);
        TestSupport.waitFor(() -> TestSupport.ids(waiting).contains("5"));
    }

    @Test
    public void achtungGoesToProsecutorAndBackAndARefusedChangeKeepsTheState() throws Exception {
        // This copy of defect 9 is kept and used again at the end, after the server's state has
        // moved on.
        RJDefect achtung = fetch("9");
        EditDefectActivity edit = TestSupport.start(new Intent(RJApp.getContext(), EditDefectActivity.class)
                .putExtra("extra_defect", achtung));
        // Pressing done with the state unchanged must make no request. The test waits until the
        // latest dialog is gone, then finds the request count unchanged and edit still open.
        int requests = server.getRequests().size();
        edit.findViewById(R.id.done_btn).performClick();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(requests, server.getRequests().size());
        assertFalse(edit.isFinishing());
        // The status button's second line shows the defect's current state before any pick.
        assertEquals("Срок ответа истёк", AddDefectTest.secondLine(edit, R.id.defect_status_btn));
        // From this state, row 2 is the one the server records as "prosecutor".
        pickState(edit, 2);
        edit.findViewById(R.id.done_btn).performClick();
        TestSupport.waitFor(edit::isFinishing);
        assertEquals("prosecutor", server.getData().getDefect("9").state);

        // Fetched again so this edit starts from "prosecutor"; from there, row 1 leads back to
        // "achtung".
        EditDefectActivity back = TestSupport.start(new Intent(RJApp.getContext(), EditDefectActivity.class)
                .putExtra("extra_defect", fetch("9")));
        pickState(back, 1);
        back.findViewById(R.id.done_btn).performClick();
        TestSupport.waitFor(back::isFinishing);
        assertEquals("achtung", server.getData().getDefect("9").state);

        // The state is changed on the server behind the app, while the refused edit opens with the
        // stale "achtung" copy.
        server.getData().getDefect("9").state = "fixed";
        EditDefectActivity refused = TestSupport.start(new Intent(RJApp.getContext(), EditDefectActivity.class)
                .putExtra("extra_defect", achtung));
        pickState(refused, 2);
        refused.findViewById(R.id.done_btn).performClick();
        // The server refuses the change, and the app shows a toast starting with the wording for
        // the "Исправлен" state. Edit stays open with a cancelled result, and the server keeps
        // "fixed".
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Из состояния «Исправлен»"));
        assertFalse(refused.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
        assertEquals("fixed", server.getData().getDefect("9").state);
    }

    @Test
    public void deleteRemovesTheDefectEverywhere() throws Exception {
        DefectActivity page = openDefect(fetch("4"));
        page.findViewById(R.id.defect_edit_btn).performClick();
        IntentForResult editRequest = shadowOf(page).getNextStartedActivityForResult();
        EditDefectActivity edit = TestSupport.start(editRequest.intent);
        // The delete button starts the delete directly, with no confirmation step; the test only
        // waits for edit to finish.
        edit.findViewById(R.id.defect_delete_button).performClick();
        TestSupport.waitFor(edit::isFinishing);
        assertNull(server.getData().getDefect("4"));
        // The defect must be gone both from the server and from the local database that fetch
        // filled.
        assertNull(DbUtils.getDefectById(RJApp.getContext(), "4"));
        // Once it has edit's result, the page finishes itself and reports 101 to its own caller.
        TestSupport.answer(page, editRequest.intent, edit);
        assertTrue(page.isFinishing());
        assertEquals(101, shadowOf(page).getResultCode());
    }
}
