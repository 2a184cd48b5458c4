package ru.velmevik.stubserver;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The PDF letters of the stub server (test scope), built with PDFBox from the posted fields and the
 * defect; the text uses the Cyrillic font that PDFBox's jar carries.
 */
class StubPdf {

    private static final String FONT = "/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf";

    static byte[] letter(StubData.Defect defect, String typeCaption, List<String> fields) {
        List<String> lines = new ArrayList<String>(fields);
        lines.add("");
        lines.add("Заявление о дефекте дорожного покрытия № " + defect.id);
        lines.add("Тип: " + typeCaption);
        lines.add("Место: " + defect.city + ", " + defect.address);
        lines.add("Координаты: " + defect.latitude + ", " + defect.longitude);
        lines.add("Обнаружен: " + new SimpleDateFormat("dd.MM.yyyy").format(new Date(defect.created * 1000)));
        try (PDDocument document = new PDDocument(); InputStream font = StubPdf.class.getResourceAsStream(FONT)) {
            PDPage page = new PDPage();
            document.addPage(page);
            PDType0Font type0 = PDType0Font.load(document, font);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(type0, 11);
                content.setLeading(16);
                content.newLineAtOffset(50, 740);
                for (String line : lines) {
                    content.showText(line);
                    content.newLine();
                }
                content.endText();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
