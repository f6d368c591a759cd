/*
 * Tests the import dialog end to end. ImportScript.filled makes and downloads the template, fills
 * it with the given cells, uploads it and opens the bill list, and then the dialog lines of each
 * test run. The checks read the progress labels, the saved bills and entries through BILLS_SAVED,
 * the rows of t_bos_importlog, override by key, the error-file download, a suspended import, and a
 * second user importing at the same time.
 */
package kd.bos.form.plugin;

import static kd.bos.mvc.export.ExportScript.cell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.mvc.export.ExportScript;
import kd.bos.url.UrlService;

class ImportingPluginTest {
    /**
     * Only bill numbers starting DB-1 are selected, ordered by number and entry seq, so the
     * expected text comes out in a fixed order.
     */
    private static final String BILLS_SAVED = "sql select b.fbillno, b.fcustomer, b.frate, e.fmaterial, e.fcurrency, e.famount from t_demo_bill b "
        + "join t_demo_bill_entry e on e.fid = b.fid where b.fbillno like 'DB-1%' order by b.fbillno, e.fseq";

    /** The good bills saved with their entries, 2 succeeded and 2 failed, the error rows and messages in the log. */
    @Test
    void importsTheFilledTemplate() {
        String out = ImportScript.run(ImportScript.filled(ImportScript.BILLS, ImportScript.dialog("Type=new"),
            "click progressbarap", BILLS_SAVED, "sql @log select fimportstatus, fdata from t_bos_importlog"));
        // Of the four bills, DB-102 fails on the unknown currency EUR and DB-103 fails on its row
        // without a material, which leaves 2 succeeded and 2 failed.
        assertTrue(out.contains("label success = 2\n  label failed = 2\n  shown failpanel\n  shown btnok"), out);
        assertTrue(out.contains("app log [demo/demo_bill] 开始引入: 引入数据成功2条，失败2条\n  progress progressbarap 100%"), out);
        // Customers 1 and 2 are 华东 and 华南, currencies 1 and 2 are CNY and USD, and the decimals
        // print with ten places; the prompt after DB-104 shows that no other rows follow.
        assertTrue(out.contains("DB-101 | 1 | 6.5000000000 | M-11 | 1 | 100.5000000000\n  DB-101 | 1 | 6.5000000000 | M-12 | 2 | 20.0000000000\n"
            + "  DB-104 | 2 | 0.5000000000 | M-41 | 2 | 50.0000000000\n> "), out);
        // Log keys are zero-based row indexes: 6 is spreadsheet row 7 (DB-102) and 8 is row 9,
        // DB-103's row without a material.
        assertTrue(out.contains("\"logs\":{\"6\":[\"币别“EUR”在系统中不存在；\"],\"8\":[\"数据行或者分录行存在必录项未录入：物料\"]}"), out);
        // The saved bills' rows, as zero-based ranges, are [4,5] for DB-101 (spreadsheet rows 5
        // and 6) and [9,9] for DB-104, and the log status is 1.
        assertTrue(out.contains("1 | {\"info\":") && out.contains("\"delRows\":[[4,5],[9,9]]"), out);
    }

    /** A file of another template (its entity cell written over) is logged as a stopped import with its message. */
    @Test
    void logsAWrongTemplateAsFailed() {
        // Writing another entity into A1 makes the file fail the template check, which is logged
        // with status 2 and the message as err.
        String out = ImportScript.run(ImportScript.filled("A1=演示单据 # other_bill;A5=DB-501", ImportScript.dialog("Type=new"),
            "click progressbarap", "sql @log select fimportstatus, fdata from t_bos_importlog"));
        assertTrue(out.contains("notification[error] 数据模板与单据不匹配，引入失败！数据：演示单据 # other_bill\n"), out);
        assertTrue(out.contains("2 | {\"info\":") && out.contains("\"err\":\"数据模板与单据不匹配，引入失败！数据：演示单据 # other_bill\""), out);
    }

    /** Override: the bill of the number in the file changes, its entries replaced; a number not stored fails. */
    @Test
    void overridesTheBillOfTheKey() {
        // The override is keyed on billno with entries replaced: DB-001 is found, and DB-999,
        // which is not stored, fails.
        String out = ImportScript.run(ImportScript.filled("A5=DB-001;B5=华南客户;D5=9.9;F5=M-19;G5=7;A6=DB-999;B6=华南客户;F6=M-99",
            ImportScript.dialog("Type=override KeyFields=billno OverrideEntry=true"), "click progressbarap",
            "sql select b.fid, b.fcustomer, b.frate, e.fmaterial from t_demo_bill b join t_demo_bill_entry e on e.fid = b.fid where b.fbillno = 'DB-001'",
            "sql select count(*) from t_demo_bill", "sql @log select fdata from t_bos_importlog"));
        // Bill 101 is saved in place: it now has customer 2, rate 9.9 and its single entry M-19,
        // and the count of 3 shows that no bill was added.
        assertTrue(out.contains("operation save on demo_bill saved [101]"), out);
        assertTrue(out.contains("101 | 2 | 9.9000000000 | M-19\n> "), out);
        assertTrue(out.contains("\n  3\n"), out);
        // Key 5 is spreadsheet row 6, DB-999's row.
        assertTrue(out.contains("\"5\":[\"按引入关键字段找不到要覆盖的数据。\"]"), out);
    }

    /** Details downloads the error file (the failed bills' rows with their messages), again runs the list's operation. */
    @Test
    void detailsDownloadsTheErrorFileAndAgainRerunsTheOperation() throws Exception {
        String out = ImportScript.run(ImportScript.filled(ImportScript.BILLS, ImportScript.dialog("Type=new"),
            "click progressbarap", "click btndetails", "get ${download}", "click btnok"));
        // Details sends the client a download of the error file; OK reruns the list's importdata
        // operation and closes the dialog.
        assertTrue(out.contains("client action download " + UrlService.getDomainContextUrl() + "/attachment/download.do?attachId="), out);
        assertTrue(out.contains("operation importdata (importdata) run\n  form closed bos_importing\n"
            + "  app log [demo/demo_bill] 继续引入: 引入中止继续引入执行成功"), out);
        try (XSSFWorkbook wb = ExportScript.workbook(out)) {
            Sheet s = wb.getSheet("sheet1");
            // In the error file the template moves one column right, with column 0 holding the
            // messages under 错误信息 in row 3: DB-102 is in row 4, DB-103 in rows 5 and 6, and the
            // missing-material message sits on row 6, the last row.
            assertNull(cell(s, 0, 0));
            assertEquals("演示单据 # demo_bill", cell(s, 0, 1));
            assertEquals("错误信息", cell(s, 3, 0));
            assertEquals("币别“EUR”在系统中不存在；", cell(s, 4, 0));
            assertEquals("DB-102", cell(s, 4, 1));
            assertEquals("DB-103", cell(s, 5, 1));
            assertEquals("数据行或者分录行存在必录项未录入：物料", cell(s, 6, 0));
            assertEquals(6, s.getLastRowNum());
        }
    }

    /** Result opens the import log beside the list; suspend stops the import before it saves. */
    @Test
    void resultOpensTheLogAndSuspendStopsTheImport() {
        // The import is suspended before the progress is clicked, so nothing is handled and the
        // bill count stays at 3; result opens the import log, closes the dialog and leaves status
        // 2.
        String out = ImportScript.run(ImportScript.filled(ImportScript.BILLS, ImportScript.dialog("Type=new"),
            "click btnsuspend", "click progressbarap", "sql select count(*) from t_demo_bill", "click btnresult",
            "sql @log select fimportstatus from t_bos_importlog"));
        assertTrue(out.contains("label labelap10 = 终止完成，引入成功"), out);
        assertTrue(out.contains("label handlecount = 0") && out.contains("\n  3\n"), out);
        assertTrue(out.contains("form shown bos_importlog {ParentEntityId=null}\n  form closed bos_importing"), out);
        assertTrue(out.contains("fimportstatus\n  2\n"), out);
    }

    /** A suspend stops only its own import: another user's import of the same form, running meanwhile, saves its bills. */
    @Test
    void suspendLeavesAnotherImportOfTheFormRunning() {
        // User 100001 suspends, then user 100002 opens its own dialog and imports; that import
        // saves DB-101 and DB-104, so the count goes from 3 to 5. The logs, in fid order, show
        // status 2 for the first import and 1 for the second, and the last line switches the user
        // back.
        String out = ImportScript.run(ImportScript.filled(ImportScript.BILLS, ImportScript.dialog("Type=new"), "click btnsuspend",
            "user 100002", ImportScript.dialog("Type=new"), "click progressbarap", "sql select count(*) from t_demo_bill",
            "sql @log select fimportstatus from t_bos_importlog order by fid", "user 100001"));
        assertTrue(out.contains("label success = 2\n  label failed = 2\n  shown failpanel"), out);
        assertTrue(out.contains("\n  5\n"), out);
        assertTrue(out.contains("fimportstatus\n  2\n  1\n"), out);
    }
}
