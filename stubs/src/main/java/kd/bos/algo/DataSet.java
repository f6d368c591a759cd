// Stand-in for the platform's data set: the rows of one query, read once from front to back.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final List<Row> rows;
    private int next;

    private List<String> columns;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    /** A data set of named columns (known even when it has no rows). */
    public DataSet(List<String> columns, List<Row> rows) {
        this.rows = rows;
        this.columns = columns;
    }

    public RowMeta getRowMeta() {
        return new RowMeta(columns == null ? new java.util.ArrayList<>() : columns);
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public boolean hasNext() {
        return next < rows.size();
    }

    public Row next() {
        return rows.get(next++);
    }

    public Iterator<Row> iterator() {
        return rows.subList(next, rows.size()).iterator();
    }

    public void close() {
    }
}
