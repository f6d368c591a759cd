package kd.bos.form.operate.printop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;
import kd.bos.host.ScriptRun;
import kd.bos.print.core.utils.PdfPages;

/**
 * List and report printing of the old engine as the launcher runs it (examples/print-old-list.txt).
 */
class ListPrintTest {
    private static ScriptRun run;

    @BeforeAll
    static void runScript() {
        run = ScriptRun.run("print-old-list", "print-templates", "cloud-print", "print-old");
    }

    private static String text(int file) {
        return String.join("", PdfPages.read(run.files.get(file)).texts).replaceAll("\\s+", "");
    }

    /** The selected rows as a table with a total, the title and page x of n. */
    @Test
    void listRowsAsATable() {
        String t = text(0);
        assertTrue(t.contains("单据编号单据日期金额客户单据状态打印次数") && t.contains("PB-0012026-12-0100:00:001234.5星河商贸已审核"), t);
        assertTrue(t.contains("PB-003") && !t.contains("PB-002") && t.contains("合计1534.5") && t.contains("打印演示单清单") && t.contains("第1页/共1页"), t);
    }

    /** A list-type template over the page's rows. */
    @Test
    void listTemplateOverThePage() {
        String t = text(1);
        assertTrue(t.contains("打印演示单清单单据编号单据状态金额PB-001") && t.contains("PB-002") && t.contains("合计1622.50"), t);
    }

    /** A confirm without a template only asks for one; the dialog stays open for the choice. */
    @Test
    void confirmWithoutATemplateKeepsTheDialog() {
        String s = HostScript.run("open demo_printbill_list", "show bos_listprintsetting", "click btnconfilm");
        assertTrue(s.contains("请选择打印模板.") && !s.contains("form closed bos_listprintsetting"), s);
    }

    /** The report's rows under a grouped heading. */
    @Test
    void reportRowsWithGroupedHeadings() {
        String t = text(2);
        assertTrue(t.contains("单据编号业务信息单据日期金额客户") && t.contains("PB-002") && t.contains("88.00"), t);
    }

    /** The printers offered are the chosen service's; OK saves the setting and prints. */
    @Test
    void mobileSettingsSaveAndPrint() {
        String s = run.from("> show bos_mobileprintsetting");
        assertTrue(s.contains("lookup defaultprinter on bos_cloudprinter filter [serviceid = 8100]"), s);
        assertTrue(s.contains("{\"templateid\":\"oldtpl1\",\"printerid\":8001,\"serviceid\":8100}") && s.contains("打印任务已发送打印机"), s);
        assertEquals(3, run.files.size());
    }
}
