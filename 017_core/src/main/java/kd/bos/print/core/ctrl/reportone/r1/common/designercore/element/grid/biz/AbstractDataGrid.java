/*
 * Base for designed data grids. It keeps the bound data source name and the page layout flags
 * (fixed rows per page, fixed row count, normal rows on every page, no blank rows) as plain
 * settable fields. It also maps the statistic row code onto a normal row marked as statistic, and
 * builds element paths that place a cell under this grid.
 */
package kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.biz;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.data.IBind;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.ElementPath;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.grid.AbstractCell;
import kd.bos.print.core.model.designer.grid.AbstractGrid;
import kd.bos.print.core.model.designer.grid.AbstractRow;

/**
 * A designed grid whose detail rows repeat over the rows of its data source.
 */
public abstract class AbstractDataGrid extends AbstractGrid {
    /** Row type code of a statistic row: a normal row marked as statistic. */
    public static final int ROW_STAT = 6;

    protected IBind.IBindDataSource _bindDs;
    private String datasource;
    private boolean fixedRowAtPage;
    private int fixedRowCount;
    private boolean normalRowEveryPage;
    private boolean notBlankRow;

    public abstract IBind.IBindDataSource getDataSource();

    @Override
    public AbstractRow addRow(int type) {
        // Statistic rows have no row type of their own: code 6 is built as type 1 and then
        // flagged, so super.addRow never receives 6.
        if (type == ROW_STAT) {
            AbstractRow row = super.addRow(1);
            ((AbstractNormalRow) row).setStatRow(true);
            return row;
        }
        // Any other code, type 1 included, goes to the base class unchanged, and such rows are not
        // flagged as statistic.
        return super.addRow(type);
    }

    public ElementPath makeElementPath(AbstractCell cell) {
        // The cell is cast to IContainer, so only a cell that is also a container can be passed.
        return new ElementPath(this, (IContainer) cell);
    }

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public boolean isFixedRowAtPage() {
        return fixedRowAtPage;
    }

    public void setFixedRowAtPage(boolean fixedRowAtPage) {
        this.fixedRowAtPage = fixedRowAtPage;
    }

    public int getFixedRowCount() {
        return fixedRowCount;
    }

    public void setFixedRowCount(int fixedRowCount) {
        this.fixedRowCount = fixedRowCount;
    }

    public boolean isNormalRowEveryPage() {
        return normalRowEveryPage;
    }

    public void setNormalRowEveryPage(boolean normalRowEveryPage) {
        this.normalRowEveryPage = normalRowEveryPage;
    }

    public boolean isNotBlankRow() {
        return notBlankRow;
    }

    public void setNotBlankRow(boolean notBlankRow) {
        this.notBlankRow = notBlankRow;
    }
}
