package kd.bos.mservice.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.host.ScriptRun;
import kd.bos.print.core.utils.PdfPages;

/**
 * The cloud print client's calls and the print service's old-template outputs (examples/cloud-print-client.txt).
 */
class PrintServiceImpTest {
    private static ScriptRun run;

    @BeforeAll
    static void runScript() {
        run = ScriptRun.run("cloud-print-client", "print-templates", "cloud-print", "print-old");
    }

    /** A service registered again under its id keeps the id and takes the new name. */
    @Test
    void registerServiceRenames() {
        assertTrue(run.out.toString().contains("acct | 仓库服务二"), run.out.toString());
    }

    /** Printer sync rule: a printer missing from the client's list is deleted, a known one renamed, a new one added. */
    @Test
    void printerSyncFollowsTheClient() {
        String s = run.between("order by 1", "> call kd.bos.servicehelper");
        assertTrue(s.contains("addrB | 打印机B2\n  addrC | 打印机C") && !s.contains("addrA"), s);
    }

    /** Job status rule: waiting tasks go out as 2, a task whose cached file has expired becomes 4, a reported one 3. */
    @Test
    void jobStatusesFollowTheClient() {
        String s = run.between("getPrintJobs acct 8100", "> call kd.bos.mservice.print.PrintServiceImp createPdfUrl");
        assertTrue(s.contains("type=zpl") && s.contains("1 | 4") && s.contains("| 2"), s);
        assertTrue(s.contains("3 | true"), s);
    }

    /** Old-template jobs as a PDF link, a workbook, a print task, bytes, and one bill with its entries filtered. */
    @Test
    void oldTemplateOutputs() throws Exception {
        PdfPages two = PdfPages.read(run.files.get(0));
        assertEquals(2, two.count());
        assertTrue(two.texts.get(0).contains("PB-001") && two.texts.get(1).contains("PB-003"), two.texts.toString());
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(run.files.get(1)))) {
            assertEquals(1, wb.getNumberOfSheets());
        }
        assertTrue(run.out.indexOf("1 | ZDesigner GK888t | true | true") > 0, run.out.toString());
        assertTrue(run.out.indexOf("returned PDF of 1 pages") > 0, run.out.toString());
        String filtered = PdfPages.read(run.files.get(2)).texts.get(0);
        assertTrue(filtered.contains("螺母") && !filtered.contains("螺丝"), filtered);
    }
}
