/*
 * Runs DbUtils against SQLite in a Robolectric application, using RJDefect objects that the defect
 * helper parses from hole XML. Each step of the first test relies on the rows that the earlier
 * steps left behind; the second test saves one ReportForm twice and reads it back.
 */
package ru.velmevik.android.view.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import ru.velmevik.android.api.RJDefect;
import ru.velmevik.android.api.RJDefectStatus;
import ru.velmevik.android.api.RJPictureLink;
import ru.velmevik.android.view.common.ReportForm;

/** The app's database calls, through DbUtils over the ORM replacement in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class DbUtilsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * The pictures argument counts the src entries under both original and small; a count of 2 for
     * id 1 gives /p/original/1_0.jpg and /p/original/1_1.jpg, and the same two under small.
     */
    static RJDefect defect(String id, String state, long created, String address, int pictures) throws Exception {
        StringBuilder pics = new StringBuilder();
        for (String size : Arrays.asList("original", "small")) {
            pics.append('<').append(size).append("><fresh>");
            for (int i = 0; i < pictures; i++) {
                pics.append("<src>/p/").append(size).append('/').append(id).append('_').append(i).append(".jpg</src>");
            }
            pics.append("</fresh></").append(size).append('>');
        }
        // Values go in unescaped, so the arguments must hold no < or &.
        String xml = "<hole><id>" + id + "</id><latitude>55.75</latitude><longitude>37.61</longitude>"
                + "<address city=\"Москва\" subjectrf=\"77\">" + address + "</address>"
                + "<state code=\"" + state + "\">s</state><type code=\"badroad\">t</type>"
                + "<datecreated>" + created + "</datecreated><commentfresh>c</commentfresh>"
                + "<pictures>" + pics + "</pictures></hole>";
        // The bytes are UTF-8, which the parser assumes when there is no XML declaration, so the
        // Cyrillic city survives.
        return new RJDefect(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
    }

    @Test
    public void savesReadsUpdatesAndDeletesDefects() throws Exception {
        DbUtils.saveOrUpdateDefectList(ctx, Arrays.asList(defect("1", "fresh", 100, "A", 2),
                defect("2", "fresh", 300, "B", 1), defect("3", "fixed", 200, "C", 1)));

        List<RJDefect> fresh = DbUtils.getDefectsByStatus(ctx, 30, RJDefectStatus.FRESH);
        // Expects the newest first: defect 2 (created 300) before defect 1 (created 100), with
        // defect 3 left out because it is fixed.
        assertEquals(Arrays.asList("2", "1"), Arrays.asList(fresh.get(0).getDefectId(), fresh.get(1).getDefectId()));
        assertEquals("A", fresh.get(1).getAddress().getAddress());
        assertEquals(2, fresh.get(1).getPicturesSmall().size());
        // The second argument caps the list: 30 passes all three defects, while 1 keeps only one.
        assertEquals(3, DbUtils.getDefectsByStatus(ctx, 30, RJDefectStatus.FRESH, RJDefectStatus.FIXED).size());
        assertEquals(1, DbUtils.getDefectsByStatus(ctx, 1, RJDefectStatus.FRESH, RJDefectStatus.FIXED).size());

        // Saving id 1 again must replace its row, not add one: the count stays 3 and the small
        // pictures drop from 2 to 1.
        DbUtils.saveOrUpdateDefect(ctx, defect("1", "inprogress", 100, "A2", 1));
        RJDefect updated = DbUtils.getDefectById(ctx, "1");
        assertEquals(RJDefectStatus.INPROGRESS, updated.getStatus());
        assertEquals("A2", updated.getAddress().getAddress());
        assertEquals(1, updated.getPicturesSmall().size());
        assertEquals(3, DbUtils.getAllDefects(ctx).size());

        RJPictureLink original = DbUtils.getOriginalPicture(ctx, "1", 0);
        assertEquals(RJPictureLink.TYPE_LARGE, original.getType());
        // Index 1 is past the single picture left after the update, so there is no original for
        // it.
        assertNull(DbUtils.getOriginalPicture(ctx, "1", 1));

        // Defect 1 is now in progress, so only defect 2 goes here; deleting 3 afterwards leaves
        // defect 1 alone.
        DbUtils.deleteDefectsByState(ctx, RJDefectStatus.FRESH);
        DbUtils.deleteDefectByDefectId(ctx, "3");
        assertEquals(1, DbUtils.getAllDefects(ctx).size());
        assertNull(DbUtils.getDefectById(ctx, "3"));
    }

    @Test
    public void keepsReportFormsPerDefect() {
        ReportForm form = new ReportForm();
        form.setDefectId("7");
        form.setFrom("Иванов");
        // The second save must update the stored form for defect 7, keeping the from field and
        // adding the signature.
        DbUtils.saveReportForm(ctx, form);
        form.setSignature("И. Иванов");
        DbUtils.saveReportForm(ctx, form);

        ReportForm read = DbUtils.getReportFormById(ctx, "7");
        assertEquals("Иванов", read.getFrom());
        assertEquals("И. Иванов", read.getSignature());
        assertNull(DbUtils.getReportFormById(ctx, "8"));
    }
}
