/*
 * Reads transposed rows held in a list of DynamicObjects, with a cursor marking the current row.
 * getFieldValue reads the named property of the row under the cursor, and next moves the cursor
 * forward. The ds argument is ignored throughout.
 */
package kd.bos.print.core.model.widget.loop;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.ObjectField;

/**
 * Reads a loop area's transposed rows (columns turned into rows), one row at a time.
 */
public class TransposedDataHelper implements IWidgetExecuteHelper.IDataHelper {
    private final List<DynamicObject> rows;
    /**
     * The cursor starts at 0, so the first row can be read before next is called.
     */
    private int cursor;

    public TransposedDataHelper(List<DynamicObject> rows) {
        this.rows = rows;
    }

    /**
     * The cursor stops at the row count. With 2 rows, the first call moves to 1 and returns true,
     * the second moves to 2 and returns false, and later calls stay at 2 and return false.
     */
    public boolean next() {
        if (cursor < getRowsCount(null)) {
            cursor++;
        }
        return cursor < getRowsCount(null);
    }

    @Override
    public Field getFieldValue(String ds, String field) {
        // A null list or a cursor past the end yields NullField rather than null.
        if (rows == null || cursor >= rows.size()) {
            return NullField.get();
        }
        // The field name is used directly as a DynamicObject property name.
        Object value = rows.get(cursor).get(field);
        return value == null ? NullField.get() : new ObjectField(value);
    }

    @Override
    public R1PDataVisitor getDataVisitor(String ds) {
        return null;
    }

    @Override
    public int getRowsCount(String ds) {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public boolean isContextRelative() {
        return true;
    }

    @Override
    public byte[] getImageByte(String imageKey) {
        return null;
    }
}
