package kd.bos.print.core.model.widget.grid.datagrid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.grid.AbstractPWGridColumn;

/**
 * A data grid column; a merge-detail column merges equal detail cells below each other and sums
 * the columns named in its sum keys.
 */
public class PWDataGridColumn extends AbstractPWGridColumn {
    private boolean mergeDetailCol;
    private List<String> sumColKeys = new ArrayList<>();

    @Override
    public IPrintWidget copy() {
        PWDataGridColumn col = (PWDataGridColumn) super.copy();
        col.mergeDetailCol = mergeDetailCol;
        col.sumColKeys = sumColKeys;
        return col;
    }

    public boolean isMergeDetailCol() {
        return mergeDetailCol;
    }

    public void setMergeDetailCol(boolean mergeDetailCol) {
        this.mergeDetailCol = mergeDetailCol;
    }

    public List<String> getSumColKeys() {
        return sumColKeys;
    }

    public void setSumColKeys(List<String> sumColKeys) {
        this.sumColKeys = sumColKeys;
    }
}
