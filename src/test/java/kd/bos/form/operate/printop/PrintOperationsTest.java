package kd.bos.form.operate.printop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.host.ScriptRun;
import kd.bos.print.core.utils.PdfPages;

/**
 * The print operations of old-style templates as the launcher runs them (examples/print-old-ops.txt).
 */
class PrintOperationsTest {
    private static ScriptRun run;

    @BeforeAll
    static void runScript() {
        run = ScriptRun.run("print-old-ops", "print-templates", "cloud-print", "print-old");
    }

    private static String text(byte[] pdf) {
        return String.join("", PdfPages.read(pdf).texts).replaceAll("\\s+", "");
    }

    /** The settings dialog lists the bill's templates and writes the user's setting. */
    @Test
    void settingsDialogWritesTheSetting() {
        String s = run.between("> op printsetting", "> op printpreview");
        assertTrue(s.contains("combo templateid items tpl01:演示单模板") && s.contains("oldtpl1:演示单旧版模板"), s);
        assertTrue(s.contains("{\"templateid\":\"oldtpl1\",\"printerid\":8001,\"printlang\":\"zh_CN\"}"), s);
    }

    /** The bill's preview runs the print task and opens the old engine's PDF. */
    @Test
    void billPreviewOpensThePdf() {
        String s = run.between("> op printpreview", "> op printexportexcel");
        assertTrue(s.contains("task") && s.contains("success=true") && s.contains("url opened"), s);
        PdfPages pdf = PdfPages.read(run.files.get(0));
        assertEquals(1, pdf.count());
        String t = pdf.texts.get(0).replaceAll("\\s+", "");
        assertTrue(t.contains("打印演示单PB-001星河商贸1234.50") && t.contains("螺丝") && t.contains("合计300") && t.contains("第1页，共1页"), t);
    }

    /** The print result as a workbook. */
    @Test
    void excelExportDownloadsAWorkbook() throws Exception {
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(run.files.get(1)))) {
            StringBuilder cells = new StringBuilder();
            DataFormatter f = new DataFormatter();
            Sheet sheet = wb.getSheetAt(0);
            for (Row row : sheet) {
                row.forEach(c -> cells.append(f.formatCellValue(c)).append('|'));
            }
            assertTrue(cells.toString().contains("PB-001") && cells.toString().contains("螺母"), cells.toString());
        }
    }

    /** Preview on the list: two bills in one PDF, one page each; every preview is logged per bill. */
    @Test
    void listPreviewOfTwoBills() {
        PdfPages pdf = PdfPages.read(run.files.get(2));
        assertEquals(2, pdf.count());
        assertTrue(pdf.texts.get(0).contains("PB-001") && pdf.texts.get(1).contains("PB-003"), pdf.texts.toString());
        assertTrue(run.out.indexOf("1001 | PrintPreview | oldtpl1\n  1001 | XlsPrint | oldtpl1\n  1001 | PrintPreview | oldtpl1\n  1003 | PrintPreview | oldtpl1") > 0, run.out.toString());
    }

    /** The max-print-count rule refuses bill 1001; bill 1003 becomes a print task, its count goes up. */
    @Test
    void printSendsATaskAndCounts() {
        String s = run.between("> select 1001", "> op selecttplprint");
        assertTrue(s.contains("最大打印次数”3次，当前单据“PB-001”已到达最大打印次数"), s);
        assertTrue(s.contains("打印任务已发送打印机") && s.contains("1 | ZDesigner GK888t | pdf"), s);
        assertTrue(s.contains("1001 | 3") && s.contains("1003 | 2"), s);
    }

    /** The picker lists old and new templates; the chosen old one previews in a tab. */
    @Test
    void pickerPreviewsTheChosenTemplate() {
        String s = run.between("> op selecttplprint", "> sql delete");
        assertTrue(s.contains("combo selecttemplate items tpl01:演示单模板, tpl02:演示单简版") && s.contains("oldtpl1:演示单旧版模板"), s);
        assertTrue(s.contains("form shown bos_printpreview {src=http"), s);
    }

    /** The audit rule without a setting, and a new-style template's preview from the new engine. */
    @Test
    void auditRuleAndNewTemplatePreview() {
        String s = run.from("> select 1002");
        assertTrue(s.contains("而单据“PB-002”未审核"), s);
        assertTrue(s.contains("newPdfUrl=http") && s.contains("success=true"), s);
        assertTrue(text(run.files.get(run.files.size() - 4)).contains("打印演示单"));
    }

    /**
     * The demo's default new-style template (A5) previews without its logo before the logo's file is uploaded and
     * with it after; the preset one (A4) previews as saved.
     */
    @Test
    void defaultAndPresetTemplatesPreview() {
        String s = run.from("> select 1003");
        assertTrue(!s.contains("打印预览报错") && s.indexOf("success=true") != s.lastIndexOf("success=true"), s);
        assertEquals(0, (int) PdfPages.read(run.files.get(run.files.size() - 3)).images.get(0));
        PdfPages tpl02 = PdfPages.read(run.files.get(run.files.size() - 2));
        assertEquals(419.5, tpl02.sizes.get(0).getWidth(), 0.5);
        assertEquals(1, (int) tpl02.images.get(0));
        assertEquals(595.3, PdfPages.read(run.files.get(run.files.size() - 1)).sizes.get(0).getWidth(), 0.5);
    }
}
