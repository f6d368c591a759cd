// Stand-in for the platform's data-set row: one result row, read by position or by column name (any case).
package kd.bos.algo;

import java.util.List;

public class Row {
    private final List<String> columns;
    private final Object[] values;

    public Row(List<String> columns, Object[] values) {
        this.columns = columns;
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }

    public Object get(String name) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).equalsIgnoreCase(name)) {
                return values[i];
            }
        }
        throw new IllegalArgumentException("no column " + name);
    }

    public String getString(int index) {
        return values[index] == null ? null : values[index].toString();
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public Long getLong(int index) {
        return values[index] == null ? null : ((Number) values[index]).longValue();
    }

    public Long getLong(String name) {
        Object v = get(name);
        return v == null ? null : ((Number) v).longValue();
    }

    public Integer getInteger(int index) {
        return values[index] == null ? null : ((Number) values[index]).intValue();
    }
}
