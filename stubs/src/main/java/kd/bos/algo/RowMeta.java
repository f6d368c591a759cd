// Stand-in for the platform's data-set row description: its columns.
package kd.bos.algo;

import java.util.List;

public class RowMeta {
    private final List<String> columns;

    public RowMeta(List<String> columns) {
        this.columns = columns;
    }

    public int getFieldCount() {
        return columns.size();
    }

    public Field getField(int index) {
        return new Field(columns.get(index));
    }

    public String[] getFieldNames() {
        return columns.toArray(new String[0]);
    }
}
