/*
 * Checks the complaint form opened from a defect page. The form is prefilled from the server and
 * the user's profile, and each field is changed through its own screen. The values are kept per
 * defect, so opening the form again for the same defect shows them. Done makes the app write the
 * PDF to the storage directory as the defect id plus ".pdf" and open a viewer for it; PDFBox reads
 * the text back for checking. A second report click on the page then opens the stored PDF
 * directly.
 */
package ru.velmevik.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import ru.velmevik.android.R;
import ru.velmevik.android.RJApp;
import ru.velmevik.android.TestSupport;
import ru.velmevik.android.view.tools.ExternalStorageUtils;
import ru.velmevik.android.view.utils.PrefUtils;

/** The complaint form and its PDF, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Before
    public void setUp() throws Exception {
        // The server is started but not kept, since checks here look at the app side only. The
        // login runs straight through the client, and the user info is stored so the signature
        // field can be prefilled.
        TestSupport.server();
        RJApp.getClient().login("ivanov", "secret1");
        PrefUtils.setUserInfo(RJApp.getContext(), RJApp.getClient().getUserName());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Types into the screen that the report started for one field, and hands the text back. */
    private static void type(ReportActivity report, int button, String... idsAndTexts) throws Exception {
        // Each field button starts its own edit screen for result; the request is taken from the
        // shadow and the screen started from its intent.
        report.findViewById(button).performClick();
        IntentForResult request = shadowOf(report).getNextStartedActivityForResult();
        android.app.Activity screen = TestSupport.start(request.intent);
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            // Ids are looked up by resource name because each field screen has its own views. The
            // arguments come in name–text pairs, so an odd count fails at idsAndTexts[i + 1].
            int id = screen.getResources().getIdentifier(idsAndTexts[i], "id", screen.getPackageName());
            ((EditText) screen.findViewById(id)).setText(idsAndTexts[i + 1]);
        }
        screen.findViewById(R.id.done_btn).performClick();
        // Done must finish the field screen, or answer would hand back no result.
        assertTrue(screen.isFinishing());
        TestSupport.answer(report, request.intent, screen);
    }

    @Test
    public void formIsKeptPerDefectAndDoneOpensTheServersPdf() throws Exception {
        DefectActivity page = EditDefectTest.openDefect(EditDefectTest.fetch("9"));
        page.findViewById(R.id.defect_report_btn).performClick();
        // The report is started with a plain start, not for result, so the same intent can be
        // started again later to reopen it.
        Intent open = shadowOf(page).getNextStartedActivity();
        ReportActivity report = TestSupport.start(open);
        // Prefilled values arrive after a server reply, so the test waits until the chief line is
        // no longer empty.
        TestSupport.waitFor(() -> AddDefectTest.secondLine(report, R.id.report_to_chief_btn).length() > 0);
        assertEquals("Начальнику Кузнецову Олегу Николаевичу", AddDefectTest.secondLine(report, R.id.report_to_chief_btn));
        assertEquals("Иванов И. П.", AddDefectTest.secondLine(report, R.id.report_signature_btn));
        assertEquals("Невский проспект, 28", AddDefectTest.secondLine(report, R.id.report_defect_address_btn));

        type(report, R.id.report_from_btn, "report_from_edit_txt", "Иванов Иван Петрович");
        type(report, R.id.report_address_btn, "report_sender_address_edit", "Москва, Тверская улица, 1",
                "report_sender_index_edit", "125009");
        type(report, R.id.report_defect_address_btn, "report_defect_address_edit", "Невский проспект, 28, у остановки");
        type(report, R.id.report_signature_btn, "report_signature_edit_txt", "И. П. Иванов");

        // Starting the same intent again shows the saved values. The sender address line puts the
        // postal index first, then a space, then the address.
        ReportActivity reopened = TestSupport.start(open);
        assertEquals("Иванов Иван Петрович", AddDefectTest.secondLine(reopened, R.id.report_from_btn));
        assertEquals("125009 Москва, Тверская улица, 1", AddDefectTest.secondLine(reopened, R.id.report_address_btn));
        assertEquals("Невский проспект, 28, у остановки", AddDefectTest.secondLine(reopened, R.id.report_defect_address_btn));
        assertEquals("И. П. Иванов", AddDefectTest.secondLine(reopened, R.id.report_signature_btn));

        // Drains the starts queued by the field screens, so the next started activity after done
        // is the PDF viewer.
        while (shadowOf(reopened).getNextStartedActivity() != null) {
            // the screens started for the fields above
        }
        reopened.findViewById(R.id.done_btn).performClick();
        File pdf = new File(ExternalStorageUtils.getStorageDir(reopened) + "/9.pdf");
        // The PDF is made after done returns, so the test waits for the viewer intent to be
        // queued.
        TestSupport.waitFor(() -> shadowOf(reopened).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(reopened).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals(pdf.getPath(), viewer.getData().getPath());
        try (PDDocument document = PDDocument.load(pdf)) {
            String text = new PDFTextStripper().getText(document);
            // The whole extracted text is the failure message, so a mismatch shows what the PDF
            // held.
            assertTrue(text, text.contains("Кому: Начальнику Кузнецову Олегу Николаевичу")
                    && text.contains("От: Иванов Иван Петрович")
                    && text.contains("Адрес отправителя: 125009 Москва, Тверская улица, 1")
                    && text.contains("Адрес дефекта: Невский проспект, 28, у остановки")
                    && text.contains("Подпись: И. П. Иванов"));
        }

        // With 9.pdf now present, the report button on the page starts a viewer for that file
        // instead of the form.
        page.findViewById(R.id.defect_report_btn).performClick();
        Intent direct = shadowOf(page).getNextStartedActivity();
        assertEquals("application/pdf", direct.getType());
        assertEquals(pdf.getAbsolutePath(), direct.getData().getPath());
    }
}
