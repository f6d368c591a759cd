package kd.bos.mvc.export;

import static kd.bos.mvc.export.ExportScript.cell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.url.UrlService;

class ListDataExportRunnableTest {

    /** The older export keeps the title row, uploads the file and gives the log its link; also with fillparent. */
    @Test
    void exportsBelowTheTitlesAndLogsTheLink() throws Exception {
        String out = ExportScript.run("open demo_bill_list", "select 101 102", "call kd.bos.host.HostExport exportData view 0 false",
            "sql @log select fcomplete, fexportstatus, fdownloadurl from t_log_export");
        assertTrue(out.contains("2 | 1 | " + UrlService.getDomainContextUrl() + "/attachment/download.do?path=/"), out);
        assertTrue(out.contains("message sent [message] 引出已完成"), out);
        try (XSSFWorkbook wb = download(out)) {
            Sheet s = wb.getSheet("sheet1");
            assertEquals("*单据编号", cell(s, 3, 0));
            assertEquals("DB-001", cell(s, 4, 0));
            assertEquals("M-02", cell(s, 5, 7));
            assertEquals("DB-002", cell(s, 6, 0));
        }
        // with fillparent: the titles in row 0, the bill's cells on each of its entry rows
        out = kd.bos.host.HostScript.run("call kd.bos.host.HostExport exportData view 0 true",
            "sql @log select fdownloadurl from t_log_export order by fid desc");
        try (XSSFWorkbook wb = download(out)) {
            Sheet s = wb.getSheet("sheet1");
            assertEquals("*单据编号", cell(s, 0, 0));
            assertEquals("DB-001", cell(s, 2, 0));
            assertEquals("M-02", cell(s, 2, 7));
        }
    }

    /** The workbook behind the first download link the output names. */
    private static XSSFWorkbook download(String out) throws Exception {
        String path = out.substring(out.indexOf("path=") + 5).split("\\s")[0];
        return ExportScript.workbook(kd.bos.host.HostScript.run("get /attachment/download.do?path=" + path));
    }
}
