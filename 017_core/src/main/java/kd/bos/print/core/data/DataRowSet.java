/*
 * One row of print data keyed by field key; getField gives the shared NullField, never null, for a
 * key that is absent or stored with a null value, which containerKey can tell apart.
 */
package kd.bos.print.core.data;

import java.util.HashMap;
import java.util.Map;

import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;

public class DataRowSet {
    private Map<String, Field> row = new HashMap<>();
    private static Field nullField = NullField.get();

    public Field getField(String fieldKey) {
        Field field = row.get(fieldKey);
        if (field == null) {
            return nullField;
        }
        return field;
    }

    public boolean containerKey(String fieldKey) {
        return row.containsKey(fieldKey);
    }


    public void add(String fieldKey, Field field) {
        row.put(fieldKey, field);
    }
}
