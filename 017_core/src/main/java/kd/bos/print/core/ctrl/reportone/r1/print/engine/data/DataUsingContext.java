package kd.bos.print.core.ctrl.reportone.r1.print.engine.data;

import java.util.HashMap;
import java.util.Map;

import kd.bos.print.core.data.DataRowSet;

/**
 * Rows the engine keeps showing for a data source while it paginates (the row carried over to the
 * next page).
 */
public class DataUsingContext {
    private final Map<String, DataRowSet> overdoRows = new HashMap<>();

    public boolean isOverdoData(String ds) {
        return overdoRows.containsKey(ds);
    }

    public DataRowSet getOverdoData(String ds) {
        return overdoRows.get(ds);
    }

    public void setOverdoData(String ds, DataRowSet row) {
        overdoRows.put(ds, row);
    }

    /**
     * The old engine drops the rows it carried over once the page that used them is laid out.
     */
    public void removeOverdoData(kd.bos.print.core.model.widget.PWPage page) {
        overdoRows.clear();
    }
}
