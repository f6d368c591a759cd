/*
 * Feeds BatchImportSheetHandler parsed sheet rows one at a time and checks the bills it queues in
 * the ImportContext under the file key "file", then runs a full import by script to check the
 * saved result. Rows 0 to 3 are the template header: row 0 names the bill and its entry by column,
 * row 1 is blank, row 2 holds field keys, and row 3 holds starred display names. Data starts at
 * row 4. Each test builds its own context, because context() resets the host before opening the
 * dialog.
 */
package kd.bos.form.plugin.impt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.ImportScript;
import kd.bos.host.HostScript;
import kd.bos.host.HostView;
import kd.bos.impt.SheetHandler.ParsedRow;

class BatchImportSheetHandlerTest {

    /**
     * Takes column/value pairs after the row number, so row(4, 0, "A") puts "A" in column 0 of row
     * 4, and row(1) is an empty row. An odd count of values, or a column that is not an Integer,
     * fails with an exception.
     */
    private static ParsedRow row(int num, Object... colValues) {
        Map<Integer, String> cells = new HashMap<>();
        for (int i = 0; i < colValues.length; i += 2) {
            cells.put((Integer) colValues[i], (String) colValues[i + 1]);
        }
        return new ParsedRow(num, cells);
    }

    /** The import context of a fresh host's importing dialog for the demo bill's file "file". */
    private static ImportContext context() {
        // The host is reset before the dialog opens, so the view the context wraps starts from a
        // fresh host.
        HostScript.reset();
        FormShowParameter p = new FormShowParameter();
        p.setFormId("test_importing");
        return new ImportContext(HostView.open(p, null), 1L, "demo", "demo", "演示单据", "demo_bill", "save", "file");
    }

    /** With entry batches of 2 rows, a bill of 3 entry rows comes as two items; each claims its own rows only. */
    @Test
    void entryBatchesClaimTheirOwnRows() throws Exception {
        ImportContext ctx = context();
        // Entries are split into batches of 2 rows, so a bill with more entry rows than that is
        // queued as several items.
        ctx.setBatchByEntry(true);
        ctx.setBatchEntryRowSize(2);
        BatchImportSheetHandler handler = new BatchImportSheetHandler(ctx, EntityMetadataCache.getDataEntityType("demo_bill"),
            "file", ctx.getOption(), new HeartBeat());
        handler.handleRow(row(0, 0, "演示单据 # demo_bill", 2, "明细 # entryentity"));
        handler.handleRow(row(1));
        handler.handleRow(row(2, 0, "billno", 1, "customer.number", 2, "material"));
        handler.handleRow(row(3, 0, "*单据编号", 1, "*客户.编码", 2, "*物料"));
        handler.handleRow(row(4, 0, "A", 1, "C001", 2, "M-1"));
        handler.handleRow(row(5, 0, "B", 1, "C002", 2, "M-2"));
        // Rows 6 and 7 fill only the material column, so they continue bill B as its second and
        // third entry rows.
        handler.handleRow(row(6, 2, "M-3"));
        handler.handleRow(row(7, 2, "M-4"));
        handler.endDocument();
        List<String> items = new ArrayList<>();
        for (ImportBillData bill : ctx.getDataQueue("file")) {
            items.add(bill.getDataIndex() + ":" + bill.getStartIndex() + "-" + bill.getEndIndex() + "+" + bill.getStartRowIndex()
                + " " + bill.getData().getString("billno") + bill.getData().getJSONArray("entryentity").size());
        }
        // Bill A is item 0 and covers rows 4 to 4 with one entry. B's first batch covers rows 5 to
        // 6 with two entries and starts at entry offset 0. B's third entry, on row 7, becomes a
        // second item that keeps data index 1 and starts at entry offset 2.
        assertEquals(List.of("0:4-4+0 A1", "1:5-6+0 B2", "1:7-7+2 B1"), items);
        // endDocument marks the file's parsing as complete.
        assertTrue(ctx.isResolveComplete("file"));
    }

    /** An entry row with a bad value above the first bill is logged, and the valid bill below it is still queued. */
    @Test
    void aBadRowAboveTheFirstBillLeavesThatBillValid() throws Exception {
        ImportContext ctx = context();
        BatchImportSheetHandler handler = new BatchImportSheetHandler(ctx, EntityMetadataCache.getDataEntityType("demo_bill"),
            "file", ctx.getOption(), new HeartBeat());
        handler.handleRow(row(0, 0, "演示单据 # demo_bill", 2, "明细 # entryentity"));
        handler.handleRow(row(1));
        handler.handleRow(row(2, 0, "billno", 1, "customer.number", 2, "material", 3, "qty"));
        handler.handleRow(row(3, 0, "*单据编号", 1, "*客户.编码", 2, "*物料", 3, "数量"));
        // Rows 4 and 5 have no head values and no bill above them. Row 5 also puts the bad value
        // "x" in the qty column.
        handler.handleRow(row(4, 2, "M-1"));
        handler.handleRow(row(5, 2, "M-2", 3, "x"));
        handler.handleRow(row(6, 0, "A", 1, "C001", 2, "M-3"));
        handler.endDocument();
        List<String> items = new ArrayList<>();
        for (ImportBillData bill : ctx.getDataQueue("file")) {
            items.add(bill.getStartIndex() + "-" + bill.getEndIndex() + " " + bill.getData().getString("billno"));
        }
        // Only row 6 opens a bill, so the queue holds that one bill and none of the rows above it.
        assertEquals(List.of("6-6 A"), items);
    }

    /** The import saves a bill's later entry batches into the bill its first batch saved. */
    @Test
    void laterBatchesGoIntoTheSavedBill() {
        // The property sets the entry batch size for this run. The finally block clears it so
        // later tests use the default.
        System.setProperty("bos.importing.entry.batchsize", "2");
        try {
            // Sheet row 5 is row index 4, so DB-101 spans indexes 4 to 6 and DB-102 sits on index
            // 7.
            String out = ImportScript.run(ImportScript.filled("A5=DB-101;B5=华东客户;F5=M-1;F6=M-2;F7=M-3;A8=DB-102;B8=华东客户;F8=M-4",
                ImportScript.dialog("Type=new"), "click progressbarap",
                "sql select b.fbillno, e.fseq, e.fmaterial from t_demo_bill b join t_demo_bill_entry e on e.fid = b.fid "
                    + "where b.fbillno like 'DB-1%' order by b.fbillno, e.fseq", "sql @log select fdata from t_bos_importlog"));
            // Entry sequence numbers 1 to 3 run on within DB-101, which shows that the second
            // batch was added to the bill the first batch saved.
            assertTrue(out.contains("DB-101 | 1 | M-1\n  DB-101 | 2 | M-2\n  DB-101 | 3 | M-3\n  DB-102 | 1 | M-4\n"), out);
            // The log's delRows lists one range per batch: [4,5] and [6,6] for DB-101, and [7,7]
            // for DB-102. The success count is 2 because it counts bills, not batches.
            assertTrue(out.contains("\"delRows\":[[4,5],[6,6],[7,7]]") && out.contains("label successall = 2"), out);
        } finally {
            System.clearProperty("bos.importing.entry.batchsize");
        }
    }
}
