/*
 * Renders report models to PDF through PrintEngineFixture and reads the bytes back with PdfPages
 * and PDFBox. The checks cover paper size, orientation, text, watermark and where the text lands.
 * paper() builds one paper whose page fills the printable area and holds one text, and
 * firstPosition() finds where a character is drawn. Sizes are in lom, a tenth of a millimetre, so
 * 2100 by 2970 lom is an A4 sheet.
 */
package kd.bos.print.core.ctrl.print.io;

import static kd.bos.print.core.execute.PrintEngineFixture.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.jupiter.api.Test;

import kd.bos.form.watermark.WaterMark;
import kd.bos.host.HostScript;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.execute.PrintEngineFixture;
import kd.bos.print.core.model.designer.R1PrintPage;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.utils.PdfPages;

public class PdfExportTest {

    /** A paper of the given size (lom) and margins, its page the printable area, with one text. */
    public static ReportModel paper(int width, int height, int top, int left, String orientation, String text) {
        ReportModel model = PrintEngineFixture.model(width, height);
        R1PrintInfo info = model.getR1PrintInfo();
        // The top margin is also used for the bottom and the left for the right, so each paper's
        // margins are symmetric.
        info.setMarginTop(top);
        info.setMarginBottom(top);
        info.setMarginLeft(left);
        info.setMarginRight(left);
        info.setOrientation(orientation);
        info.setPaperName("custom");
        R1PrintPage page = PrintEngineFixture.page(model);
        // The page takes the size of the printable area that the print info reports for the paper
        // and margins set above.
        page.setWidthLom(info.getPrintableAreaSize().width);
        page.setHeightLom(info.getPrintableAreaSize().height);
        // The text sits at the page's origin, so where it lands on the sheet shows where the
        // margins put the page.
        page.addChild(text("t", 0, 0, 900, 80, "", text));
        return model;
    }

    /**
     * Each job's pages on papers of its size, inside its margins, Chinese kept as text, under the watermark
     * (mixed, its picture an uploaded image read back from the web layer).
     */
    @Test
    void papersKeepSizeMarginsTextAndWatermark() throws IOException {
        String upload = HostScript.run("post /image/uploadImage.do file=@examples/files/logo.png");
        WaterMark wm = new WaterMark();
        wm.setType("3");
        wm.setTextType("1");
        wm.setText("内部资料");
        // The regex cuts the uploaded image's url out of the upload response, and that url is
        // passed to the download endpoint as its path.
        wm.setPicture("/image/downloadImage.do?path=" + upload.replaceFirst("(?s).*\"url\":\"([^\"]+)\".*", "$1"));
        byte[] pdf = PrintEngineFixture.pdf(wm, Collections.emptyMap(),
                paper(2100, 2970, 200, 150, "PORTRAIT", "客户：北方公司"),
                paper(2970, 2100, 100, 100, "LANDSCAPE", "第二张单据"));

        PdfPages pages = PdfPages.read(pdf);
        assertEquals(2, pages.count());
        assertEquals("demo", pages.title);
        // At 72 points per inch, 210 mm is 595.3 points and 297 mm is 841.9 points; the landscape
        // paper swaps the two.
        assertEquals(595.3, pages.sizes.get(0).getWidth(), 0.5);
        assertEquals(841.9, pages.sizes.get(0).getHeight(), 0.5);
        assertEquals(841.9, pages.sizes.get(1).getWidth(), 0.5);
        assertEquals(595.3, pages.sizes.get(1).getHeight(), 0.5);
        assertTrue(pages.texts.get(0).contains("客户：北方公司"), pages.texts.get(0));
        assertTrue(pages.texts.get(1).contains("第二张单据"), pages.texts.get(1));
        for (int i = 0; i < pages.count(); i++) {
            // Every page carries the watermark text and at least one image.
            assertTrue(pages.texts.get(i).contains("内部资料") && pages.images.get(i) > 0, pages.texts.get(i));
        }

        // the text starts inside the left (15 mm) and top (20 mm) margins
        TextPosition first = firstPosition(pdf, '客');
        // 15 mm is 42.5 points and 20 mm is 56.7 points; the upper bounds leave room for the
        // glyph's own offset.
        assertTrue(first.getXDirAdj() >= 42.5 && first.getXDirAdj() < 52, "x " + first.getXDirAdj());
        assertTrue(first.getYDirAdj() >= 56.7 && first.getYDirAdj() < 85, "y " + first.getYDirAdj());
    }

    private static TextPosition firstPosition(byte[] pdf, char c) throws IOException {
        List<TextPosition> found = new ArrayList<>();
        PDFTextStripper stripper = new PDFTextStripper() {
            @Override
            protected void processTextPosition(TextPosition text) {
                // Only the first match is kept, though every glyph is still processed; if the
                // character never appears, found.get(0) throws.
                if (found.isEmpty() && text.getUnicode().equals(String.valueOf(c))) {
                    found.add(text);
                }
            }
        };
        try (PDDocument doc = PDDocument.load(pdf)) {
            stripper.getText(doc);
        }
        return found.get(0);
    }
}
