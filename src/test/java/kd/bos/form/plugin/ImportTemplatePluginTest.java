/*
 * Tests the import and export template designer through ImportScript, which resets and seeds the
 * host before it runs the lines. The cases cover the field tree and the head-field save rule, the
 * export-property picker for a base-data field, the empty Excel template downloaded by
 * ImportScript.TEMPLATE, and how cells of an attached workbook come back. Workbooks are read from
 * the download with ExportScript.workbook, and ExportScript.cell takes zero-based row and column
 * indexes.
 */
package kd.bos.form.plugin;

import static kd.bos.mvc.export.ExportScript.cell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.mvc.export.ExportScript;

class ImportTemplatePluginTest {

    /** The field tree (must-input first and ticked); no head field ticked refuses the save; the ticks are saved. */
    @Test
    void buildsTheFieldTreeAndSavesTheTicks() {
        // With rows 3 and 4 unticked the head has no ticked field, so the first save is cancelled;
        // row 1 is then ticked and row 4's import property set to name before the second save.
        String out = ImportScript.run("open bos_importtemplate_list", "show bos_importtemplate templatetype=IMPT",
            "set bizobject demo_bill", "set treeentryentity[3].isimport false", "set treeentryentity[4].isimport false",
            "op save", "set treeentryentity[1].isimport true", "set treeentryentity[4].importprop name", "op save",
            "sql select fentitynumber, fisimport, fismustinput, fimportprop from t_bas_importtemplate_tree where fid <> 9001 order by fseq");
        // The number is built from the business object and the template type, demo_bill plus
        // _IMPT.
        assertTrue(out.contains("value number = demo_bill_IMPT"), out);
        // A must-input field's name gets a trailing * and its ismustinput flag is set.
        assertTrue(out.contains("value treeentryentity[3].entityname = 单据编号*\n  value treeentryentity[3].ismustinput = true"), out);
        assertTrue(out.contains("value treeentryentity[10].entitynumber = entryentity.id"), out);
        assertTrue(out.contains("operation save cancelled: 单据头必须至少开启一个字段的“是否引入”属性。"), out);
        // Rows come in fseq order: billno, customer and material are flagged must-input,
        // entryentity and entryentity.id are not imported, and only customer carries the import
        // property name.
        assertTrue(out.contains("billno | 1 | 1 | \n  customer | 1 | 1 | name\n  billtype | 1 | 0 | \n  rate | 1 | 0 | \n"
            + "  bizdate | 1 | 0 | \n  remark | 1 | 0 | \n  entryentity | 0 | 0 | \n  entryentity.id | 0 | 0 | \n  material | 1 | 1 | "), out);
    }

    /** An export template offers a base-data field's own fields as its export properties. */
    @Test
    void exportTemplateOffersTheBasedataFields() {
        String out = ImportScript.run("open bos_importtemplate_list", "show bos_importtemplate templatetype=EXPT",
            "set bizobject demo_bill", "set treeentryentity[3].isimport true", "click exportpropname", "return [\"number\"]");
        // Clicking the field offers the base-data field's own fields, number and name; returning
        // ["number"] keeps number as exportprop and 编码 as its name.
        assertTrue(out.contains("value treeentryentity[3].exportpropname = 编码,名称"), out);
        assertTrue(out.contains("value treeentryentity[3].exportprop = number\n  value treeentryentity[3].exportpropname = 编码"), out);
    }

    /** The saved template's Excel template holds the four header rows of the layout, its ticked fields only. */
    @Test
    void downloadsTheEmptyTemplate() throws Exception {
        String out = ImportScript.run(ImportScript.TEMPLATE);
        // The download's file name is sent percent-encoded as UTF-8 in the filename* form.
        assertTrue(out.contains("filename*=UTF-8''%E6%95%B0%E6%8D%AE%E6%A8%A1%E6%9D%BF_"), out);
        try (XSSFWorkbook wb = ExportScript.workbook(out)) {
            Sheet s = wb.getSheet("sheet1");
            // Row 0 holds caption # number for the head at column 0 and for the entry from column
            // 5, row 1 holds the #SetNULL marker, row 2 the field keys with their base-data
            // property, and row 3 the captions with * on must-input fields.
            assertEquals("演示单据 # demo_bill", cell(s, 0, 0));
            assertEquals("明细 # entryentity", cell(s, 0, 5));
            assertTrue(((String) cell(s, 1, 0)).contains("#SetNULL"));
            assertEquals("customer.name", cell(s, 2, 1));
            assertEquals("currency.number", cell(s, 2, 7));
            assertEquals("*客户.名称", cell(s, 3, 1));
            assertEquals("汇率", cell(s, 3, 3));
            assertEquals("*物料", cell(s, 3, 5));
            assertEquals("amount", cell(s, 2, 8));
            // A last row index of 3 means exactly the four header rows and no data rows.
            assertEquals(3, s.getLastRowNum());
        }
    }

    /** A workbook attached to the template comes back with its formula, @ and minus cells as text. */
    @Test
    void attachedWorkbookCellsBecomeText() throws Exception {
        // copyOf copies TEMPLATE with three empty slots at the end, so the shared array stays
        // unchanged for other tests.
        String[] lines = java.util.Arrays.copyOf(ImportScript.TEMPLATE, ImportScript.TEMPLATE.length + 3);
        // A5 holds a formula =1+1, B5 starts with @, C5 is minus three and D5 is the plain number
        // 7.
        lines[lines.length - 3] = "call kd.bos.host.HostWorkbook fill ${file} target/out/test-unsafe.xlsx \"A5==1+1;B5=@x;C5=-3;D5=7\"";
        lines[lines.length - 2] = "upload attachmentfield target/out/test-unsafe.xlsx";
        lines[lines.length - 1] = "get ${url}";
        String out = ImportScript.run(lines);
        assertTrue(out.contains("field attachmentfield takes test-unsafe.xlsx at a new url"), out);
        try (XSSFWorkbook wb = ExportScript.workbook(out)) {
            Sheet s = wb.getSheetAt(0);
            // Row 4 is spreadsheet row 5: the formula comes back as the text 1+1 without its =,
            // minus three becomes the text -3.0, and 7 stays the number 7.0.
            assertEquals(CellType.STRING, s.getRow(4).getCell(0).getCellType());
            assertEquals("1+1", cell(s, 4, 0));
            assertEquals("@x", cell(s, 4, 1));
            assertEquals("-3.0", cell(s, 4, 2));
            assertEquals(7.0, cell(s, 4, 3));
        }
    }
}
