package kd.bos.print.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;
import kd.bos.host.Seed;
import kd.bos.print.core.utils.PdfPages;

/**
 * The print rendering service as the launcher runs it (examples/print-pdf.txt): the PDFs read back.
 */
class BosPrintServiceImplTest {
    private static String out;

    @BeforeAll
    static void printAll() throws IOException {
        System.setProperty("host.resources", "examples");
        HostScript.reset();
        Seed.load("print-templates");
        Seed.load("print-pdf");
        List<String> lines = Files.readAllLines(Paths.get("examples", "print-pdf.txt"));
        out = HostScript.run(lines.stream().filter(l -> !l.startsWith("#")).toArray(String[]::new));
    }

    private static PdfPages pdf(String name) throws IOException {
        return PdfPages.read(Files.readAllBytes(Paths.get("target", "out", name + ".pdf")));
    }

    private static String noBlanks(String text) {
        return text.replaceAll("\\s+", "");
    }

    /** Two bills as billForm in one PDF: bound values, formats, page numbers, picture, barcode, licence watermark. */
    @Test
    void twoBillsInOnePdf() throws IOException {
        assertTrue(out.contains("PDF of 3 pages") && !out.contains("exception"), out);
        PdfPages pages = pdf("two-bills");
        String first = noBlanks(pages.texts.get(0));
        for (String s : new String[] {"打印演示单", "PB-001", "2026年12月1日", "星河商贸", "1,234.50", "壹仟贰佰叁拾肆元伍角整", "第1/2页"}) {
            assertTrue(first.contains(s), s + " in " + first);
        }
        assertTrue(noBlanks(pages.texts.get(1)).contains("螺丝404005.20") && pages.texts.get(1).contains("第2/2页"), pages.texts.get(1));
        String third = noBlanks(pages.texts.get(2));
        assertTrue(third.contains("PB-002") && third.contains("捌拾捌元整") && third.contains("第1/1页"), third);
        for (String page : pages.texts) {
            assertTrue(page.contains("未授权"), page);
        }
        assertTrue(pages.images.get(0) > 0, "the template's picture");
        // the bill number's barcode, typed "CODE39" as the designer writes it: the bars across a line through it
        // (x 17..77 mm, y 70 mm) are Code 39's 8 characters of 5 bars (CODE 128 would give 28)
        assertEquals(40, darkRuns(Paths.get("target", "out", "two-bills.pdf"), 198, 48, 218), "barcode bars");
    }

    /** The open report's rows printed as report. */
    @Test
    void reportRowsInOnePdf() throws IOException {
        PdfPages pages = pdf("bills-report");
        assertEquals(1, pages.count());
        String text = noBlanks(pages.texts.get(0));
        assertTrue(text.contains("PB-0012026-12-01星河商贸1,234.50") && text.contains("PB-0022026-12-02星河商贸88.00"), text);
    }

    /** The sample plug-in's text and style, its custom rows with the row edit. */
    @Test
    void samplePluginEditsShowInThePdf() throws IOException {
        PdfPages pages = pdf("plugin");
        String all = noBlanks(String.join("", pages.texts));
        assertTrue(all.contains("插件修改显示值") && all.contains("√"), all);
        assertTrue(all.contains("PB-001李四") && all.contains("PB-002李四"), all);
        assertFalse(all.contains("PB-001√PB-001插件"), all);
        // every second detail row shaded #ff3b72
        BufferedImage page = render(Paths.get("target", "out", "plugin.pdf"), 72);
        int shaded = 0;
        for (int y = 0; y < page.getHeight(); y++) {
            if ((page.getRGB(60, y) & 0xffffff) == 0xff3b72) {
                shaded++;
            }
        }
        assertTrue(shaded > 50, "shaded rows " + shaded);
    }

    /** The tenant's font named by a text is fetched into the tenant's font folder and embedded. */
    @Test
    void tenantFontIsEmbedded() throws IOException {
        assertTrue(Files.exists(Paths.get("font", "tenant", "demoserif.ttf")));
        List<String> fonts = pdf("two-bills").fonts.get(0);
        assertTrue(fonts.stream().anyMatch(f -> f.endsWith("+DejaVuSerif")), fonts.toString());
        assertTrue(fonts.stream().anyMatch(f -> f.endsWith("+UMingCN")), fonts.toString());
    }

    /** The licence service refuses, so its licence type is the watermark and the form's own row does not override it. */
    @Test
    void licenceWatermarkStaysOverTheFormsOwn() throws IOException {
        String all = String.join("", pdf("two-bills").texts);
        assertTrue(all.contains("未授权") && !all.contains("公司机密"), all);
    }

    private static BufferedImage render(Path pdf, int dpi) throws IOException {
        try (PDDocument doc = PDDocument.load(Files.readAllBytes(pdf))) {
            return new PDFRenderer(doc).renderImageWithDPI(0, dpi);
        }
    }

    /** The dark stretches along a line of the first page (points), rendered at four pixels a point. */
    private static int darkRuns(Path pdf, int y, int x0, int x1) throws IOException {
        BufferedImage page = render(pdf, 288);
        int runs = 0;
        boolean dark = false;
        for (int x = x0 * 4; x < x1 * 4; x++) {
            int rgb = page.getRGB(x, y * 4);
            boolean d = ((rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff)) / 3 < 100;
            if (d && !dark) {
                runs++;
            }
            dark = d;
        }
        return runs;
    }
}
