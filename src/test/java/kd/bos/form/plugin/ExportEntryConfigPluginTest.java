package kd.bos.form.plugin;

import static kd.bos.mvc.export.ExportScript.cell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.mvc.export.ExportScript;

class ExportEntryConfigPluginTest {

    /** The progress dialog's labels, then the entry rows as shown: yes/no, captions, display template, precision, time; a row without currency. */
    @Test
    void exportsTheEntryGrid() throws Exception {
        String out = ExportScript.run("bill demo_bill 101",
            "show demo_exportentry entrykey=entryentity pageid=${pageid} settingkey=demo_exportentry", "click progressbarap",
            "get ${download}");
        assertTrue(out.contains("label total = 2") && out.contains("label complete = 2"), out);
        assertTrue(out.contains("form closed demo_exportentry"), out);
        try (XSSFWorkbook wb = ExportScript.workbook(out)) {
            Sheet s = wb.getSheet("明细");
            assertEquals("物料", cell(s, 0, 0));
            assertEquals("是", cell(s, 1, 1));
            assertEquals("一级", cell(s, 1, 2));
            assertEquals("CNY-人民币", cell(s, 1, 3));
            assertEquals("1234.57", cell(s, 1, 4));
            assertEquals("01:02:05", cell(s, 1, 5));
            // USD keeps 3 decimals; the currency read as the grid's plain cell
            assertEquals("10.002", cell(s, 2, 4));
        }
        // a row with no currency: the grid hands the amount as text, written as it is
        out = kd.bos.host.HostScript.run("bill demo_bill 103",
            "show demo_exportentry entrykey=entryentity pageid=${pageid} settingkey=demo_exportentry", "click progressbarap",
            "get ${download}");
        try (XSSFWorkbook wb = ExportScript.workbook(out)) {
            assertEquals("1234567890.123456", cell(wb.getSheet("明细"), 1, 4));
        }
    }

    /** A currency whose name holds a dollar sign shows it through the display template. */
    @Test
    void aDollarSignInANameIsShownAsItIs() throws Exception {
        String out = ExportScript.run("sql update t_demo_currency set fname = 'US$' where fnumber = 'CNY'", "bill demo_bill 101",
            "show demo_exportentry entrykey=entryentity pageid=${pageid} settingkey=demo_exportentry", "click progressbarap",
            "get ${download}");
        try (XSSFWorkbook wb = ExportScript.workbook(out)) {
            assertEquals("CNY-US$", cell(wb.getSheet("明细"), 1, 3));
        }
    }
}
