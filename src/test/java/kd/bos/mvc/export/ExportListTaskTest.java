/*
 * Drives the list export task end to end through ExportScript, then checks a hand-built header.
 * The first test opens the demo bill list, selects rows or marks export-all, runs the task, reads
 * its progress from the cache, then downloads and parses the workbook. Each ExportScript.run
 * resets the host and reloads the export seed, so its two exports share no selection. The second
 * test only builds a ListExporter from nested KeyValue captions and checks the merged regions of
 * the header it writes.
 */
package kd.bos.mvc.export;

import static kd.bos.mvc.export.ExportScript.cell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.KeyValue;

class ExportListTaskTest {
    private static final String RUN = "run kd.bos.mvc.export.ExportListTask entitynumber=demo_bill entityname=演示单据";

    /** The selected rows under a two-level header; the decimal and the date typed as such; then export-all. */
    @Test
    void exportsTheListAsShown() throws Exception {
        // Selecting 101 and 103 limits the export to two bills, so total and complete are both 2
        // and data fills only rows 2 and 3.
        String out = ExportScript.run("open demo_bill_list", "select 101 103", RUN, "cache exportprogress ${taskid}", "get ${url}");
        assertTrue(out.contains("total=2") && out.contains("complete=2"), out);
        try (XSSFWorkbook wb = ExportScript.workbook(out)) {
            Sheet s = wb.getSheet("列表数据");
            assertEquals("业务信息", cell(s, 0, 3));
            assertEquals("汇率", cell(s, 1, 3));
            assertEquals("D1:E1", s.getMergedRegion(0).formatAsString());
            assertEquals("DB-001", cell(s, 2, 0));
            // Comes back as the double 6.5 rather than text, since cell returns
            // getNumericCellValue for numeric cells.
            assertEquals(6.5, cell(s, 2, 3));
            assertTrue(DateUtil.isCellDateFormatted(s.getRow(2).getCell(4)));
            assertEquals(CellType.NUMERIC, s.getRow(3).getCell(4).getCellType());
            assertEquals("DB-003", cell(s, 3, 0));
            // No row 4 exists, so the unselected DB-002 was left out.
            assertEquals(null, s.getRow(4));
        }
        // With exportall=true the selection is ignored, so DB-002 takes row 3 and DB-003 moves
        // down to row 4.
        out = ExportScript.run("open demo_bill_list exportall=true", RUN, "cache exportprogress ${taskid}", "get ${url}");
        try (XSSFWorkbook wb = ExportScript.workbook(out)) {
            assertEquals("DB-002", cell(wb.getSheet("列表数据"), 3, 0));
            assertEquals("DB-003", cell(wb.getSheet("列表数据"), 4, 0));
        }
    }

    /** Header: a leaf beside a deeper subgroup reaches down to the row above the data, which a deeper group sets. */
    @Test
    void aLeafBesideASubgroupReachesTheDeepestHeaderRow() {
        Object[] leaf = {1, 0, "default"};
        // Leaf a sits at depth 2 beside subgroup s, whose leaf b is at depth 3, while g2 nests t,
        // u and leaf c down to depth 4, giving header rows 1 to 4 in A1 notation.
        List<KeyValue> captions = Arrays.asList(
            new KeyValue("g1", new KeyValue("分组一", Arrays.asList(new KeyValue("a", "甲", leaf),
                new KeyValue("s", new KeyValue("子组", Arrays.asList(new KeyValue("b", "乙", leaf))))))),
            new KeyValue("g2", new KeyValue("分组二", Arrays.asList(new KeyValue("t", new KeyValue("子组二",
                Arrays.asList(new KeyValue("u", new KeyValue("孙组", Arrays.asList(new KeyValue("c", "丙", leaf)))))))))));
        Sheet s = new ListExporter("列表数据", captions, true).wb.getSheet("列表数据");
        // A2:A4 shows leaf a merged from its own row down to row 4, which g2's leaf c sets, not
        // stopping at row 3 where b ends.
        assertTrue(s.getMergedRegions().stream().anyMatch(r -> "A2:A4".equals(r.formatAsString())), s.getMergedRegions().toString());
    }
}
