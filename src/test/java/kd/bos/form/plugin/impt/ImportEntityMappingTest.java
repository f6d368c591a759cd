/*
 * Tests ImportEntityMapping.create, which pairs a row of field keys with a row of display headers
 * by column number and splits head fields from entry fields. Also tests isSameOne, which decides
 * whether a row starts a new bill, and push, which writes a row into the bill's JSON and returns
 * error messages. The demo_bill metadata is read after "host.resources" points to examples.
 */
package kd.bos.form.plugin.impt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.impt.SheetHandler.ParsedRow;

class ImportEntityMappingTest {

    static {
        // The static block sets the property once, before any test in the class looks up
        // demo_bill.
        System.setProperty("host.resources", "examples");
    }

    /**
     * Takes column/value pairs; an odd count of values fails with an exception.
     */
    private static Map<Integer, String> cells(Object... colValues) {
        Map<Integer, String> row = new HashMap<>();
        for (int i = 0; i < colValues.length; i += 2) {
            row.put((Integer) colValues[i], (String) colValues[i + 1]);
        }
        return row;
    }

    /**
     * Columns 1 to 8 pair each key with its header. The option map passes straight through to
     * create, and most tests pass null.
     */
    private static ImportEntityMapping mapping(Map<String, Object> option) {
        // names as the template writes them: a key column of the entry, a base-data field by name, a column of no field
        return ImportEntityMapping.create(EntityMetadataCache.getDataEntityType("demo_bill"),
            cells(1, "billno", 2, "customer.name", 3, "remark", 4, "rate", 5, "entryentity_id", 6, "material", 7, "qty", 8, "note"),
            cells(1, "*单据编号", 2, "*客户.名称", 3, "备注", 4, "汇率", 5, "内码", 6, "*物料", 7, "数量", 8, "说明"), option);
    }

    @Test
    void namesFindTheirFieldsAndStarsMakeThemMustInput() {
        ImportEntityMapping m = mapping(null);
        // Head fields keep column order. "customer.name" maps to the field customer, and the
        // column "note" has no field, so it gets no entry.
        assertEquals(List.of("billno", "customer", "remark", "rate"), List.copyOf(m.getCols().keySet()));
        // A leading star in the header marks a field as must-input. "备注" has no star, so remark is
        // optional.
        assertTrue(m.getCols().get("billno").isMustInput() && m.getCols().get("customer").isMustInput());
        assertFalse(m.getCols().get("remark").isMustInput());
        ImportEntityMapping entry = m.getEntries().get("entryentity");
        // "entryentity_id" becomes the entry's id column, so the entry holds id, material and qty
        // in that order.
        assertEquals(List.of("id", "material", "qty"), List.copyOf(entry.getCols().keySet()));
        assertTrue(entry.getCols().get("material").isMustInput());
        // The display name drops both the star and the part after the dot, so "*客户.名称" becomes
        // "客户".
        assertEquals("客户", m.getCols().get("customer").getDisplayName());
    }

    /** A row without head values continues the bill above it: its entry values become the bill's next entry row. */
    @Test
    void aRowWithoutHeadValuesContinuesTheBill() {
        ImportEntityMapping m = mapping(null);
        ParsedRow first = new ParsedRow(4, cells(1, "DB-9", 2, "华东客户", 6, "M-1", 7, "2"));
        ParsedRow second = new ParsedRow(5, cells(6, "M-2", 7, "x"));
        // A row with no previous row always starts a bill.
        assertFalse(m.isSameOne(null, first.getData()));
        // The second row fills no head column, so it belongs to the bill above it.
        assertTrue(m.isSameOne(first, second.getData()));
        // A row that carries a bill number starts a new bill.
        assertFalse(m.isSameOne(second, cells(1, "DB-10")));
        JSONObject bill = new JSONObject(true);
        assertTrue(m.push(null, first, bill).isEmpty());
        // A bad qty value is reported with the field's display name, yet push still writes the
        // text into the bill.
        assertEquals(List.of("数量的值“x”格式不正确"), m.push(first, second, bill));
        // Because JSONObject(true) keeps key order, the string comparison is stable. Customer is
        // written as a nested object keyed by name.
        assertEquals("{\"billno\":\"DB-9\",\"customer\":{\"name\":\"华东客户\"},\"entryentity\":[{\"material\":\"M-1\",\"qty\":\"2\"},"
            + "{\"material\":\"M-2\",\"qty\":\"x\"}]}", bill.toJSONString());
    }

    /** With SetNULL a cell holding NULL clears its field (a key with no value); without it NULL is text. */
    @Test
    void nullCellsClearFieldsOnlyWithSetNull() {
        // Column 3 is remark and column 2 is customer.name, so both a plain field and a base-data
        // field are tested.
        ParsedRow row = new ParsedRow(4, cells(1, "DB-9", 3, "NULL", 2, "NULL"));
        JSONObject cleared = new JSONObject();
        mapping(Collections.singletonMap("SetNULL", true)).push(null, row, cleared);
        // With SetNULL, both keys are present and hold null, so the fields are cleared rather than
        // left out.
        assertTrue(cleared.containsKey("remark") && cleared.get("remark") == null && cleared.containsKey("customer") && cleared.get("customer") == null);
        JSONObject kept = new JSONObject();
        mapping(Collections.singletonMap("SetNULL", false)).push(null, row, kept);
        assertEquals("NULL", kept.get("remark"));
        assertEquals("{\"name\":\"NULL\"}", kept.getJSONObject("customer").toJSONString());
    }

    /** A time of day past 23:59:59 is a format error, not a time carried over into the next day. */
    @Test
    void anOutOfRangeTimeIsAFormatError() {
        // A separate mapping adds a time column and passes a null option.
        ImportEntityMapping m = ImportEntityMapping.create(EntityMetadataCache.getDataEntityType("demo_bill"),
            cells(1, "billno", 2, "material", 3, "worktime"), cells(1, "*单据编号", 2, "*物料", 3, "工时"), null);
        assertTrue(m.push(null, new ParsedRow(4, cells(1, "DB-9", 2, "M-1", 3, "08:30:00")), new JSONObject(true)).isEmpty());
        // 25:61:00 is rejected with the field's display name; it is not rolled into the next day.
        assertEquals(List.of("工时的值“25:61:00”格式不正确"),
            m.push(null, new ParsedRow(4, cells(1, "DB-9", 2, "M-1", 3, "25:61:00")), new JSONObject(true)));
    }
}
