package kd.bos.servicehelper.print;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.host.ScriptRun;
import kd.bos.print.core.utils.PdfPages;

/**
 * The old-template rendering service and the old engine's outputs (examples/print-old-service.txt).
 */
class NotePrintServiceTest {
    private static ScriptRun run;

    @BeforeAll
    static void runScript() {
        run = ScriptRun.run("print-old-service", "print-templates", "cloud-print", "print-old");
    }

    /**
     * Two jobs of two templates in one PDF, in order, and its bytes as a link that fetches them; one
     * provider per bill gives the same pages.
     */
    @Test
    void twoTemplatesInOnePdf() {
        PdfPages pdf = PdfPages.read(run.files.get(0));
        assertEquals(3, pdf.count());
        assertTrue(pdf.texts.get(0).contains("PB-001") && pdf.texts.get(1).contains("PB-003"), pdf.texts.toString());
        String list = pdf.texts.get(2).replaceAll("\\s+", "");
        assertTrue(list.contains("打印演示单清单") && list.contains("PB-002") && list.contains("合计1622.50"), list);
        assertArrayEquals(run.files.get(0), run.files.get(1));
        PdfPages perBill = PdfPages.read(run.files.get(2));
        assertEquals(2, perBill.count());
        assertTrue(perBill.texts.get(1).contains("PB-003"), perBill.texts.toString());
    }

    /** The pages as a workbook, both bills' pages on its sheet. */
    @Test
    void workbookOfThePages() throws Exception {
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(run.files.get(3)))) {
            StringBuilder cells = new StringBuilder();
            DataFormatter f = new DataFormatter();
            wb.getSheetAt(0).forEach(r -> r.forEach(c -> cells.append(f.formatCellValue(c)).append('|')));
            assertTrue(cells.toString().contains("PB-001") && cells.toString().contains("PB-003") && cells.toString().contains("轴承"), cells.toString());
        }
    }

    /** The pages as images, one per page, A5 landscape at 96 dpi. */
    @Test
    void pagesAsImages() throws Exception {
        assertTrue(run.out.indexOf("returned 2 images: 794x559") > 0, run.out.toString());
        assertEquals(794, ImageIO.read(Files.newInputStream(Paths.get("target", "out", "demo_printbill_oldtpl-1.png"))).getWidth());
    }

    /** A single bill as bytes; a link with its entry rows filtered by an expression. */
    @Test
    void singleBillAndFilteredEntries() {
        assertTrue(run.out.indexOf("returned PDF of 1 pages") > 0, run.out.toString());
        String t = PdfPages.read(run.files.get(4)).texts.get(0);
        assertTrue(t.contains("螺母") && !t.contains("螺丝"), t);
    }

    /** A waiting print task with the cached and uploaded PDF. */
    @Test
    void printTaskRow() {
        assertTrue(run.out.indexOf("演示打印 | 1 | ZDesigner GK888t | pdf | true") > 0, run.out.toString());
    }
}
