package kd.bos.mvc.export;

import static kd.bos.mvc.export.ExportScript.cell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.url.UrlService;

class ExportDataTaskTest {
    private static final String RUN = "run kd.bos.mvc.export.ExportDataTask entitynumber=demo_bill entityname=演示单据 ";

    /** Export without a template: the four header rows, the bills from row 4 (a large text too), entries under their bill, the log. */
    @Test
    void exportsTheLayoutTheImportReadsBack() throws Exception {
        String out = ExportScript.run("open demo_bill_list", "select 101 102 103", RUN + "fillparent=false",
            "cache exportprogress ${taskid}", "sql @log select fexpttype, ftotal, fcomplete, fdownloadurl from t_log_export",
            "get ${url}");
        assertTrue(out.contains("total=3") && out.contains("complete=3"), out);
        assertTrue(out.contains("2 | 3 | 3 | " + UrlService.getDomainContextUrl() + "/attachment/download.do?path=/"), out);
        assertTrue(out.contains("app log [demo/demo_bill] 按引入模版引出: 按引入模版引出执行成功"), out);
        try (XSSFWorkbook wb = ExportScript.workbook(out)) {
            Sheet s = wb.getSheet("sheet1");
            assertEquals("演示单据 # demo_bill", cell(s, 0, 0));
            assertEquals("明细 # entryentity", cell(s, 0, 7));
            assertEquals("customer.number", cell(s, 2, 1));
            assertEquals("currency.name", cell(s, 2, 10));
            assertEquals("*单据编号", cell(s, 3, 0));
            assertEquals("*客户.编码", cell(s, 3, 1));
            assertEquals("DB-001", cell(s, 4, 0));
            assertEquals("普通", cell(s, 4, 3));
            assertEquals(6.5, cell(s, 4, 4));
            assertEquals("2026-03-05", cell(s, 4, 5));
            // the remark is a large text (its full text in remark_tag)
            assertEquals("备注", cell(s, 3, 6));
            assertEquals("首单", cell(s, 4, 6));
            // the amount at its currency's precision (CNY: 2); the second entry row shares no bill cells
            assertEquals(1234.57, cell(s, 4, 11));
            assertEquals("M-02", cell(s, 5, 7));
            assertNull(cell(s, 5, 0));
            assertEquals("DB-002", cell(s, 6, 0));
            // 16 significant digits do not fit a number cell: written as text
            assertEquals("1234567890.123456", cell(s, 7, 11));
            Sheet items = wb.getSheet("dropdown_items_sheet");
            assertTrue(wb.isSheetHidden(wb.getSheetIndex(items)));
            assertEquals("加急", cell(items, 1, 3));
        }
    }

    /** An export that fails (no such entity) reads failed in its progress, with its message. */
    @Test
    void failedExportReadsFailed() {
        String out = ExportScript.run("open demo_bill_list", "select 101", "run kd.bos.mvc.export.ExportDataTask entitynumber=demo_none "
            + "entityname=无 fillparent=false", "cache exportprogress ${taskid}");
        assertTrue(out.contains("message=引出失败，请查日志分析") && out.contains("status=failed"), out);
    }

    /** An export whose list page was closed before the task started reads failed, with the closed-list message. */
    @Test
    void closedListReadsFailed() {
        String out = ExportScript.run(RUN + "fillparent=false parentpageid=closedpage", "cache exportprogress ${taskid}");
        assertTrue(out.contains("父列表已经关闭") && out.contains("status=failed"), out);
    }

    /** Export with fillparent: titles in row 0, data from row 1, the bill's cells copied onto its entry rows. */
    @Test
    void fillParentRepeatsTheBillOnEveryEntryRow() throws Exception {
        String out = ExportScript.run("open demo_bill_list", "select 101 102", RUN + "fillparent=true",
            "cache exportprogress ${taskid}", "get ${url}");
        try (XSSFWorkbook wb = ExportScript.workbook(out)) {
            Sheet s = wb.getSheet("sheet1");
            assertEquals("*单据编号", cell(s, 0, 0));
            assertEquals("DB-001", cell(s, 1, 0));
            assertEquals("DB-001", cell(s, 2, 0));
            assertEquals("M-02", cell(s, 2, 7));
            assertEquals("DB-002", cell(s, 3, 0));
        }
    }

    /** Export by an export template: only its fields, the customer by number; a closed field shows stars. */
    @Test
    void templateChoosesTheColumnsAndFieldRulesHideValues() throws Exception {
        String out = ExportScript.run("sql insert into t_host_fieldperm (fuserid, fentity, ffield) values (100001, 'demo_bill', 'rate')",
            "open demo_bill_list", "select 101", RUN + "templateId=9001 fillparent=false", "cache exportprogress ${taskid}", "get ${url}");
        assertTrue(out.contains("按引出模版引出执行成功"), out);
        try (XSSFWorkbook wb = ExportScript.workbook(out)) {
            Sheet s = wb.getSheet("sheet1");
            assertEquals("billno", cell(s, 2, 0));
            assertEquals("customer.number", cell(s, 2, 1));
            assertEquals("rate", cell(s, 2, 2));
            assertEquals("明细 # entryentity", cell(s, 0, 3));
            assertEquals("amount", cell(s, 2, 4));
            assertEquals("C001", cell(s, 4, 1));
            assertEquals("******", cell(s, 4, 2));
            assertEquals("M-01", cell(s, 4, 3));
        }
    }
}
