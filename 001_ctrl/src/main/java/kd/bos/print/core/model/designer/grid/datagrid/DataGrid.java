/*
 * A data grid of a print design whose cells are containers that can hold other report objects,
 * including another grid. Each row's pixel height is multiplied by the number of times the row is
 * drawn (getRowDrawingTimes), and that same sum gives the total height, the position of a row or
 * cell, and the row hit by a y coordinate, so these stay consistent. Detail rows and the
 * backward-forward rows around them are found by scanning the rows in order. Cell insets subtract
 * the style padding from the cell or merge-block size. layoutAllSubContainer stretches fill
 * children to those insets and then recurses into nested containers.
 */
package kd.bos.print.core.model.designer.grid.datagrid;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.data.IBind;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.ElementPath;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.ICompositeContainer;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IElement;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.AbstractCell;
import kd.bos.print.core.model.designer.grid.AbstractColumn;
import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.biz.AbstractDataGrid;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.biz.AbstractDetailRow;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.biz.AbstractGroupRow;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.ContainerUtil;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.Util;
import kd.bos.print.core.ctrl.reportone.r1.print.designer.data.R1PrintBindDataSource;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Iterator;

/**
 * 打印时用的数据表<br>
 * 每个单元格内可添加其他对象，甚至是另一数据表
 */
public class DataGrid extends AbstractDataGrid implements ICompositeContainer {

    /**
     * 是否为子表
     */
    private boolean isSubGridField = false;

    public boolean isSubGrid() {
        return isSubGridField;
    }

    public void setSubGrid(boolean isSubGrid) {
        this.isSubGridField = isSubGrid;
    }

    /**
     * A new grid is marked for printing from the start.
     */
    public DataGrid() {
        super();
        setPrint(true);
    }

    /**
     * 获得第一个非前后重复明细行的索引号<br>
     * 如果没有明细行将抛出异常
     * 
     * @return
     */
    public int getIndexOfDetailRow() {
        // Every detail row is cast to IDataGridRow to read its backward-forward flag, so the first
        // detail row without that flag is returned.
        for (int i = 0; i < getRowsCount(); i++) {
            AbstractRow row = getRow(i);
            if (row instanceof AbstractDetailRow && !((IDataGridRow) row).isBackwardForward()) {
                return i;
            }
        }
        throw new RuntimeException("The DataGrid has no DetailRow. It's invalid.");
    }

    private boolean isNextRowSameGroup(AbstractGroupRow groupRow) {
        int idx = getIndexOfRow(groupRow);
        if (idx > 0) {
            if (isSameGroup(groupRow, getRow(idx - 1))) {
                return true;
            }
        }
        if (idx < getRowsCount() - 1) {
            if (isSameGroup(groupRow, getRow(idx + 1))) {
                return true;
            }
        }
        return false;
    }

    private boolean isSameGroup(AbstractGroupRow targetRow, AbstractRow compareRow) {
        if (compareRow instanceof AbstractGroupRow) {
            // Groups are compared by identity, not by equals.
            return targetRow.getGroup() == ((AbstractGroupRow) compareRow).getGroup();
        }
        return false;
    }

    private boolean isMoreThanOneDetailRow() {
        return false;
    }

    /**
     * <pre>
     * 定位 明细行区间
     * 返回第一段连续明细行的区间 [起始, 结束(不含)]
     * </pre>
     * 
     * @return
     */
    public int[] locateDetailRow() {
        // If no detail row exists, ab[0] keeps its default 0 and the result is [0, row count].
        // With the rows header, detail, detail, footer the result is [1, 3].
        int[] ab = new int[2];
        ab[1] = -1;

        boolean isBefore = true;

        int c = getRowsCount();
        for (int i = 0; i < c; i++) {
            if (isBefore && (getRow(i) instanceof AbstractDetailRow)) {
                ab[0] = i;
                isBefore = false;
            } else if (!isBefore && !(getRow(i) instanceof AbstractDetailRow)) {
                ab[1] = i;
                break;
            }
        }
        // The detail run reached the last row, or never started, so the end is the row count.
        if (ab[1] < 0) {
            ab[1] = c;
        }
        return ab;
    }

    @Override
    public IBind.IBindDataSource getDataSource() {
        // The bind data source is created on first use and the same instance is returned
        // afterwards.
        if (_bindDs == null) {
            _bindDs = new R1PrintBindDataSource();
        }
        return _bindDs;
    }

    public String getType() {
        return "DataGrid";
    }

    public String getIdPrefix() {
        return "dataGrid";
    }

    public String getTypePrompt() {
        return "数据表";
    }

    /**
     * 获取本高度(按各行高度及重复绘制次数计算).
     * 
     * @return
     */
    public int getHeightLom() {
        // The height is recomputed from the rows on each call and converted from pixels to
        // lometric units.
        return Util.pixel2Lom(getFeatHeight());
    }

    public int getFeatHeight() {
        return addRowHeight(0, getRowsCount());
    }

    /**
     * Sums rows fromIdx inclusive to toIdx exclusive, each weighted by its drawing times.
     */
    private int addRowHeight(int fromIdx, int toIdx) {
        int h = 0;
        for (int i = fromIdx; i < toIdx; i++) {
            AbstractRow row = getRow(i);
            h += row.getFeatHeight() * getRowDrawingTimes(row);
        }
        return h;
    }

    /**
     * Only DataGridDetailRow repeats; every other row is drawn once. A repeat count of 0 means
     * once. Backward-forward detail rows before and after the detail area each take one repeat
     * off: repeat 5 with both present gives 3, and repeat 1 with one present drops to 0 and
     * becomes 1.
     */
    public int getRowDrawingTimes(AbstractRow row) {
        if (row instanceof DataGridDetailRow) {
            int times = ((DataGridDetailRow) row).getRepeatTimes();
            if (times == 0) {
                return 1;
            } // 前后重复的行不算入重复次数
            AbstractRow[] bfRows = getBackwardForwardRow();
            if (bfRows[0] instanceof DataGridDetailRow) {
                times--;
            }
            if (bfRows[1] instanceof DataGridDetailRow) {
                times--;
            }
            return times > 0 ? times : 1;
        }
        return 1;
    }

    /**
     * 设置本高度
     * 
     * @param height
     */
    public void setHeightLom(int height) {
        int old = heightLom;
        heightLom = height;
        // Listeners receive both the old and the new value.
        firePropertyChange("heightLom", old, height);
    }

    public int getWidthLom() {
        // Column pixel widths are summed first and converted once, so rounding happens only at the
        // end.
        int w = 0;
        int colCnt = getColumnsCount();
        for (int j = 0; j < colCnt; j++) {
            w += getColumn(j).getFeatWidth();
        }
        return Util.pixel2Lom(w);
    }

    public void setWidthLom(int width) {
        int old = widthLom;
        widthLom = width;
        firePropertyChange("widthLom", old, width);
    }

    public Point getRelativePosition(IElement ele) {
        // Here x holds the row index and y the column index. A row element leaves the column at 0,
        // and a column element leaves the row at 0.
        Point rowColIdx = new Point(0, 0);
        if (ele instanceof AbstractCell) {
            rowColIdx = getIndexOfCell((AbstractCell) ele);
        } else if (ele instanceof AbstractRow) {
            rowColIdx.x = getIndexOfRow((AbstractRow) ele);
        } else if (ele instanceof AbstractColumn) {
            rowColIdx.y = getIndexOfColumn((AbstractColumn) ele);
        }

        // The heights of the rows above include their repeats, so a cell below a detail row
        // repeated 3 times sits 3 row heights lower.
        int y = addRowHeight(0, rowColIdx.x);

        int x = 0;
        for (int j = 0; j < rowColIdx.y; j++) {
            x += getColumn(j).getFeatWidth();
        }

        // 返回的是本身基准位置的坐标
        return new Point(x + getOffsetX(), y + getOffsetY());
    }

    public Rectangle getSubElementRectangle(IElement ele) {
        Rectangle rect = new Rectangle();
        Point pt = getRelativePosition(ele);
        if (ele instanceof AbstractCell) {
            Point rowColIdx = getIndexOfCell((AbstractCell) ele);
            rect.x = pt.x;
            rect.y = pt.y;

            MergeBlock mb = ((AbstractCell) ele).getMergeBlock();
            // Only the first cell of a merge block gets the block's size; other cells of the block
            // keep their own single column width and row height.
            if (mb != null && mb.isFirstCell(rowColIdx.x, rowColIdx.y)) {
                rect.width = mb.getBlockWidth(this);
                rect.height = mb.getBlockHeight(this);
            } else {
                rect.width = getColumn(rowColIdx.y).getFeatWidth();
                rect.height = getRow(rowColIdx.x).getFeatHeight();
            }
        } else if (ele instanceof AbstractRow) {
            int r = getIndexOfRow((AbstractRow) ele);
            rect.x = getOffsetX();
            rect.y = pt.y;
            rect.width = getFeatWidth();
            rect.height = getRow(r).getFeatHeight();
        } else if (ele instanceof AbstractColumn) {
            int c = getIndexOfColumn((AbstractColumn) ele);
            rect.x = pt.x;
            rect.y = getOffsetY();
            rect.width = getColumn(c).getFeatWidth();
            rect.height = getFeatHeight();
        }
        return rect;
    }

    /**
     * The coordinate is measured with the grid's y offset included. A value below zero or past the
     * last row, repeats counted, gives -1.
     */
    protected int getIndexOfRowByPoint(int pixelYAtGrid) {
        if (pixelYAtGrid < 0) {
            return -1;
        }
        int h = getOffsetY();
        int rowCnt = getRowsCount();
        for (int i = 0; i < rowCnt; i++) {
            AbstractRow row = getRow(i);
            h += row.getFeatHeight() * getRowDrawingTimes(row);
            if (pixelYAtGrid < h) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same as the row search but across columns; column widths are not repeated.
     */
    protected int getIndexOfColumnByPoint(int pixelXAtGrid) {
        if (pixelXAtGrid < 0) {
            return -1;
        }
        int w = getOffsetX();
        int colCnt = getColumnsCount();
        for (int j = 0; j < colCnt; j++) {
            w += getColumn(j).getFeatWidth();
            if (pixelXAtGrid < w) {
                return j;
            }
        }
        return -1;
    }

    protected IGridsFactory getGridsFactory() {
        return DataGridFactory.getPrintDataGridFactory();
    }

    /**
     * Slot 0 ends up holding the last backward-forward row met before any detail row. Slot 1 holds
     * the first one met after a detail row, and the scan stops there. Every row is cast to
     * IDataGridRow, so the grid's rows must implement it.
     */
    public AbstractRow[] getBackwardForwardRow() {
        AbstractRow[] rows = new AbstractRow[2];
        boolean isBeforeDetail = true;
        int c = getRowsCount();
        for (int i = 0; i < c; i++) {
            AbstractRow row = getRow(i);
            if (((IDataGridRow) row).isBackwardForward()) {
                if (isBeforeDetail) {
                    rows[0] = row;
                } else {
                    rows[1] = row;
                    return rows;
                }
            } else if (row instanceof AbstractDetailRow) {
                isBeforeDetail = false;
            }
        }
        return rows;
    }

    /**
     * <pre>
     * 布局所有单元格内的子对象:
     * 水平填充的占满格内框宽度, 垂直填充的占满格内框高度;
     * 子容器继续各自布局
     * </pre>
     */
    public void layoutAllSubContainer() {
        IContainer[] subContainers = getSubContainers();
        for (int i = 0; i < subContainers.length; i++) {
            IContainer c = subContainers[i];
            // Empty cells are skipped.
            if (c.getChildrenCount() <= 0) {
                continue;
            }
            Iterator it = c.getChildren().iterator();
            while (it.hasNext()) {
                IReportObject ro = (IReportObject) it.next();
                // A horizontally filling child is moved to x 0 and given the cell's inner width,
                // meaning the cell or block width minus its left and right padding.
                if (ro.isHorizontalFill()) {
                    ro.setXLom(0);
                    ro.setWidthLom(getSubContainerInsetsWidthLom(c));
                }
                if (ro.isVerticalFill()) {
                    ro.setYLom(0);
                    ro.setHeightLom(getSubContainerInsetsHeightLom(c));
                }
                // IContainer is tested first, so an object that is both is only laid out through
                // layout().
                if (ro instanceof IContainer) {
                    ((IContainer) ro).layout();
                } else if (ro instanceof ICompositeContainer) {
                    ((ICompositeContainer) ro).layoutAllSubContainer();
                }
            }
        }
    }

    public IContainer[] getSubContainers() {
        return getCellsList().toArray(new IContainer[0]);
    }

    public void addChild(IContainer subElement, IReportObject child) {
        // Children may only be placed in cells. The child's parent path is set after it has been
        // added to the cell.
        if (!(subElement instanceof AbstractCell)) throw new IllegalArgumentException("SubElement must be Cell");
        subElement.addChild(child, null);
        ElementPath elementPath = makeElementPath((AbstractCell) subElement);
        child.setParent(elementPath);
    }

    public void removeChild(IContainer subElement, IReportObject child) {
        subElement.removeChild(child);
        // 这里设为null表示移出Cell, 再次加入Cell时会重新生成父的路径
        child.setParent(null);
    }

    public int getSubContainerInsetsWidthLom(IContainer subElement) {
        AbstractCell cell = (AbstractCell) subElement;
        int w = getCellWidthLom(cell);
        Style style = cell.getStyle();
        if (style != null) {
            // With a cell 300 wide and padding 20 on the left and 20 on the right, children get
            // 260.
            return w - style.getPadding().getLeft() - style.getPadding().getRight();
        }
        return w;
    }

    public int getSubContainerInsetsHeightLom(IContainer subElement) {
        AbstractCell cell = (AbstractCell) subElement;
        int h = getCellHeightLom(cell);
        Style style = cell.getStyle();
        if (style != null) {
            return h - style.getPadding().getTop() - style.getPadding().getBottom();
        }
        return h;
    }

    private int getCellHeightLom(AbstractCell cell) {
        MergeBlock mb = cell.getMergeBlock();
        // A merged cell takes the whole block's height rather than its row's.
        if (mb != null) {
            return mb.getBlockHeightLom(this);
        } else {
            int rowIdx = getIndexOfCell(cell).x;
            return getRow(rowIdx).getHeightLom();
        }
    }

    private int getCellWidthLom(AbstractCell cell) {
        MergeBlock mb = cell.getMergeBlock();
        if (mb != null) {
            return mb.getBlockWidthLom(this);
        } else {
            int colIdx = getIndexOfCell(cell).y;
            return getColumn(colIdx).getWidthLom();
        }
    }

    /**
     * 获取该行 cell 中 children 最小的剩余高度
     * 
     * @param rowIdx
     * @return
     */
    protected int getRowChildrenMinRemain(int rowIdx) {
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < getColumnsCount(); i++) {
            // A cell covered by a merge block is replaced by the block's first cell, because that
            // cell holds the children and the block's size. The remainder for a column is its
            // inner height minus the lowest child bottom.
            DataGridCell cell = (DataGridCell) getCell(rowIdx, i);
            MergeBlock mb = cell.getMergeBlock();
            if (mb != null && !mb.isFirstCell(rowIdx, i)) {
                cell = (DataGridCell) getCell(mb.getTop(), mb.getLeft());
            }
            int bottom = ContainerUtil.searchChildrenMaxBottom(cell);
            int remain = getSubContainerInsetsHeightLom(cell) - bottom;
            if (remain < min) {
                min = remain;
            }
        }
        // Only a grid without columns leaves min untouched, and then the row's own height is
        // returned.
        if (min == Integer.MAX_VALUE) {
            min = getRow(rowIdx).getHeightLom();
        }
        return min;
    }

    protected int getColumnChildrenMinRemain(int colIdx) {
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < getRowsCount(); i++) {
            // Same as the row case but along a column: each cell's inner width minus its rightmost
            // child edge, with merged cells read from the block's first cell. A grid without rows
            // gives the column width.
            DataGridCell cell = (DataGridCell) getCell(i, colIdx);
            MergeBlock mb = cell.getMergeBlock();
            if (mb != null && !mb.isFirstCell(i, colIdx)) {
                cell = (DataGridCell) getCell(mb.getTop(), mb.getLeft());
            }
            int right = ContainerUtil.searchChildrenMaxRight(cell);
            int remain = getSubContainerInsetsWidthLom(cell) - right;
            if (remain < min) {
                min = remain;
            }
        }
        if (min == Integer.MAX_VALUE) {
            min = getColumn(colIdx).getWidthLom();
        }
        return min;
    }

    public void afterAdjusted() {
        // After the grid has been adjusted, its cells' children are laid out again to match the
        // new sizes.
        layoutAllSubContainer();
    }

    public boolean isVerticalResizable() {
        // The grid's height follows its rows, so it is not resized vertically.
        return false;
    }
}
