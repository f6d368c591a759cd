/*
 * Checks that PDFUtils.mergeMultiPdf joins PDFs in list order under the given title. A two-page
 * PDF and a one-page PDF, each page carrying a marker character, are built through the fixture,
 * merged, and read back with PdfPages.
 */
package kd.bos.print.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.execute.PrintEngineFixture;

class PDFUtilsTest {

    /** The pages of several PDFs follow one another in one PDF, under the given title. */
    @Test
    void mergesPagesInOrder() {
        byte[] two = PrintEngineFixture.pdf(null, Collections.emptyMap(),
                kd.bos.print.core.ctrl.print.io.PdfExportTest.paper(2100, 2970, 100, 100, "PORTRAIT", "甲"),
                kd.bos.print.core.ctrl.print.io.PdfExportTest.paper(2100, 2970, 100, 100, "PORTRAIT", "乙"));
        byte[] one = PrintEngineFixture.pdf(null, Collections.emptyMap(),
                kd.bos.print.core.ctrl.print.io.PdfExportTest.paper(1480, 2100, 100, 100, "PORTRAIT", "丙"));
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        // The output must hold the first PDF's two pages, then the second's one.
        PDFUtils.mergeMultiPdf("合并", Arrays.asList(two, one), os);

        PdfPages pages = PdfPages.read(os.toByteArray());
        assertEquals(3, pages.count());
        assertEquals("合并", pages.title);
        String[] expected = {"甲", "乙", "丙"};
        for (int i = 0; i < 3; i++) {
            assertTrue(pages.texts.get(i).contains(expected[i]), pages.texts.get(i));
        }
        // The third page keeps its own smaller paper: 1480 tenths of a millimetre is 148 mm, and
        // 148/25.4*72 is about 419.5 points.
        assertEquals(419.5, pages.sizes.get(2).getWidth(), 0.5);
    }
}
