/*
 * Holds a print-template grid as template rows and columns, output rows and columns built when the
 * grid is filled, and merge blocks keyed by string. Subclasses create the concrete rows and
 * columns, and createColumn keeps every existing row aligned by inserting a matching cell into
 * each. copy produces an output grid that shares the template row and column lists, gets a fresh
 * copy of each column and a clone of each merge block, and outputRow then appends filled rows to
 * it. The detail-row cursor lives in a GridExecuteContext that is created on first access.
 */
package kd.bos.print.core.model.widget.grid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.grid.datagrid.context.GridExecuteContext;

/**
 * 套打模板中表格的实现
 * 用来支持任意单元格的合并的功能
 */
public abstract class AbstractPWGrid<T extends AbstractPWGridRow, C extends AbstractPWGridColumn> extends AbstractPrintWidget {
    protected ArrayList<T> rows = new ArrayList<>();
    protected ArrayList<C> columns = new ArrayList<>();
    protected ArrayList<T> outputRows = new ArrayList<>();
    protected ArrayList<C> outputColumns;
    private boolean notBlankRow;
    private String gridBorderType;

    //合并块的信息
    private Map<String,MergeBlock> mergeBlocks = new HashMap<>();

    /**
     * 新增行
     */
    public T addRow(int type) {
        // The current row count becomes the new row's index; addRow itself does not add the row to
        // rows, so that depends on the subclass's createRow.
        return createRow(type, rows.size());
    }

    /**
     * 创建行,子类自己实现
     */
    protected abstract T createRow(int type, int rowIndex);

    public int getRowsCount() {
        return rows.size();
    }

    public T getRow(int rowIndex) {
        return rows.get(rowIndex);
    }

    /**
     * 在最后一列中增加子类的实现
     */
    public abstract C addColumn();

    /**
     * 在指定位置增加第N列
     */
    protected final C createColumn(int colIndex, C col) {
        // colIndex must lie between 0 and the column count or ArrayList.add throws before any row
        // is touched; each row then receives a cell at the same index.
        columns.add(colIndex, col);
        // 每行中增加一个列
        int c = getRowsCount();
        for (int i = 0; i < c; i++) {
            getRow(i).insertCell(colIndex);
        }
        return col;
    }

    public int getColumnCount() {
        return columns.size();
    }

    public C getColumn(int colIndex) {
        return columns.get(colIndex);
    }

    public List<T> getOutputRows() {
        return outputRows;
    }

    public T getOutputRow(int idx) {
        return getOutputRows().get(idx);
    }

    public List<C> getOutputColumns() {
        return outputColumns;
    }

    public C getOutputColumn(int colIndex) {
        return outputColumns.get(colIndex);
    }

    public boolean isNotBlankRow() {
        return notBlankRow;
    }

    public void setNotBlankRow(boolean notBlankRow) {
        this.notBlankRow = notBlankRow;
    }

    public String getGridBorderType() {
        return gridBorderType;
    }

    public void setGridBorderType(String gridBorderType) {
        this.gridBorderType = gridBorderType;
    }

    /**
     * 输出一行
     */
    public void outputRow(T row) {
        getOutputRows().add(row);
    }

    @Override
    public IPrintWidget copy() {
        AbstractPWGrid outputGrid = (AbstractPWGrid) super.copy();
        outputGrid.setStyle(null);
        // The template row and column lists are shared by reference, so changes made through the
        // copy also reach this grid; only outputColumns is built as a new list of copied columns.
        outputGrid.rows = this.rows;
        outputGrid.columns = this.columns;
        outputGrid.setPrintAtPage(this.getPrintAtPage());
        outputGrid.outputColumns = new ArrayList<>();
        int c = columns.size();
        for (int i = 0; i < c; i++) {
            outputGrid.outputColumns.add((C) columns.get(i).copy());
        }
        outputGrid.setNotBlankRow(this.isNotBlankRow());

        if(this.getMergeBlocks() != null) {
            for(Map.Entry<String,MergeBlock> entry : this.getMergeBlocks().entrySet()) {
                // Each merge block is cloned, so later edits to a block in the output grid do not
                // change this grid's block object.
                outputGrid.getMergeBlocks().put(entry.getKey(), (MergeBlock)(entry.getValue().clone()));
            }
        }
        return outputGrid;
    }

    @Override
    public GridExecuteContext getContext() {
        return getGridExecuteContext();
    }

    private GridExecuteContext getGridExecuteContext() {
        // The context is created on first use, and the field is expected to hold a
        // GridExecuteContext; any other context type makes the cast throw ClassCastException.
        if (_executeContext == null) {
            _executeContext = new GridExecuteContext();
        }
        return (GridExecuteContext) _executeContext;
    }

    public Map<String,MergeBlock> getMergeBlocks() {
        // Recreating a null map means callers can always put into the returned map.
        if(mergeBlocks == null) {
            mergeBlocks = new HashMap<>();
        }
        return mergeBlocks;
    }

    /**
     * 当前填充的明细行
     */
    public int getRowCursor(){
        return getContext().getRowCursor();
    }

    public void addRowCursor(){
        // Reads the cursor and writes it back plus one, e.g. 3 becomes 4; both steps go through
        // the same lazily created context.
        getContext().setRowCursor(getRowCursor() + 1);
    }
}
