/*
 * A grid row that holds an ordered list of cells, a height, and flags for fitting the height to
 * images and for carrying leftover content to the next page. Subclasses supply addCell, insertCell
 * and the row type, one of the five ROW_ constants. The shared methods handle out-of-range indexes
 * differently: adding returns null, replacing throws PrintException, and getting returns null.
 */
package kd.bos.print.core.model.widget.grid;

import java.util.ArrayList;

import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.ExecuteContext;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;

/**
 * 套打模板中表格的行接口
 */
public abstract class AbstractPWGridRow<T extends AbstractPWGridCell> extends AbstractPrintWidget {
    /**
     * 行类型：固定行
     */
    public static final int ROW_TITLE = 1;
    /**
     * 行类型：明细行
     */
    public static final int ROW_DETAIL = 2;
    /**
     * 行类型：统计行(尾部)
     */
    public static final int ROW_STAT = 3;
    /**
     * 行类型：组尾部
     */
    public static final int ROW_GROUP = 4;
    /**
     * 行类型：扩展行
     */
    public static final int ROW_EXTEND = 5;

    private ArrayList<T> _cells;
    private int height;
    private boolean isAdjustHeight;
    //处理超出单元格内容
    private boolean isRemainContent;
    private int reaminHeight;

    /**
     * The default row starts with no cells.
     */
    public AbstractPWGridRow() {
        this(0);
    }

    public AbstractPWGridRow(int size) {
        // The size only presets capacity; the abstract addCell is called once per slot during
        // construction, before the subclass's own fields are set, and the list fills only if that
        // method adds to it.
        _cells = new ArrayList<T>(size);
        for (int i = 0; i < size; ++i) {
            addCell();
        }
    }

    public void setContext(ExecuteContext context) {
        this._executeContext = context;
    }

    public void setHeight(int h) {
        this.height = h;
    }

    public int getHeight() {
        return height;
    }

    /**
     * 设置剩余内容，用于下一页进行输出
     */
    public void setRemainContent(boolean isRemain) {
        isRemainContent = isRemain;
    }

    public boolean isRemainContent() {
        return isRemainContent;
    }

    /**
     * 获取剩余高度
     *
     * @return
     */
    public int getReaminHeight() {
        return reaminHeight;
    }

    public void setReaminHeight(int reaminHeight) {
        this.reaminHeight = reaminHeight;
    }

    /**
     * 表格行高是否自适应image高度
     */
    public boolean isAdjustHeight() {
        return isAdjustHeight;
    }

    public void setAdjustHeight(boolean adjustHeight) {
        isAdjustHeight = adjustHeight;
    }

    /**
     * 在末尾增加一个单元格
     */
    protected abstract T addCell();

    /**
     * 在指定位置插入一个单元格
     */
    protected abstract T insertCell(int cellIndex);

    /**
     * 增加单元格
     *
     * @param cell
     * @return
     */
    public T addCell(T cell) {
        return addCell(_cells.size(), cell);
    }

    protected final T addCell(int cellIndex, T cell) {
        // Valid indexes run from 0 to the cell count inclusive, where the count appends; e.g. with
        // 3 cells, index 3 appends and index 4 returns null and changes nothing.
        if (cellIndex < 0 || cellIndex > _cells.size()) {
            return null;
        }
        _cells.add(cellIndex, cell);
        return cell;
    }

    /**
     * 将指定索引位置的单元格置换成给定的单元格
     *
     * @param cellIndex
     * @param cell
     * @return
     */
    public final T setCell(int cellIndex, T cell) {
        // Only existing positions are accepted; with 3 cells, indexes 0 to 2 work and index 3
        // throws PrintException.
        if (cellIndex < 0 || cellIndex > _cells.size() - 1) {
            throw new PrintException("1", "setCell Error,cellIndex out of Range");
        }
        _cells.set(cellIndex, cell);
        return cell;
    }

    /**
     * 返回行类型
     *
     * @return 表格行类型
     */
    public abstract int getRowType();

    /**
     * 获得指定列的单元格
     *
     * @param cellIndex 列索引位置
     * @return 表格行
     */
    public T getCell(int cellIndex) {
        // An out-of-range index returns null rather than throwing, so callers must check the
        // result.
        if (cellIndex < 0 || cellIndex >= _cells.size()) {
            return null;
        }
        return _cells.get(cellIndex);
    }

    /**
     * 获得总列数
     */
    public int getCellCount() {
        return _cells.size();
    }

    @Override
    public IPrintWidget copy() {
        AbstractPWGridRow newRow = (AbstractPWGridRow) super.copy();
        // Only height and adjust-height are set here; the remain flag, remaining height and cells
        // keep whatever super.copy gives the new row.
        newRow.setHeight(this.getHeight());
        newRow.setAdjustHeight(this.isAdjustHeight());
        return newRow;
    }
}
