/*
 * Runs the older list export through HostExport.exportList on two selected bills and reads the
 * export log row. It then follows the logged download link and checks cells on the first sheet.
 */
package kd.bos.mvc.export;

import static kd.bos.mvc.export.ExportScript.cell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;
import kd.bos.url.UrlService;

class ListExportRunnableTest {

    /** The older list export uploads its file and gives the log its link. */
    @Test
    void exportsTheListAndLogsTheLink() throws Exception {
        String out = ExportScript.run("open demo_bill_list", "select 102 103", "call kd.bos.host.HostExport exportList view",
            "sql @log select fexpttype, fcomplete, fdownloadurl from t_log_export");
        // The log gives type 1, complete 2 for the two bills, and a link under the domain's
        // attachment download path.
        assertTrue(out.contains("1 | 2 | " + UrlService.getDomainContextUrl() + "/attachment/download.do?path=/"), out);
        // The path is the text after "path=" up to the next whitespace.
        String path = out.substring(out.indexOf("path=") + 5).split("\\s")[0];
        try (XSSFWorkbook wb = ExportScript.workbook(HostScript.run("get /attachment/download.do?path=" + path))) {
            // The header here is one row, so data starts at row 1.
            assertEquals("汇率", cell(wb.getSheetAt(0), 0, 3));
            assertEquals("DB-002", cell(wb.getSheetAt(0), 1, 0));
            assertEquals("华东客户", cell(wb.getSheetAt(0), 2, 1));
        }
    }
}
