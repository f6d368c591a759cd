/*
 * Describes a grid control bound to a data source. It builds on LayoutGrid, so it inherits the
 * merge settings, fonts and border, and adds the data source key and display text. It also adds
 * flags and a count for fixed rows, per-page row printing, row height fitting and blank rows.
 * Every member is a plain field with a getter and setter, so values are only stored here, with no
 * checks or coupling between them.
 */
package kd.bos.print.api.metedata.control.grid.datagrid;

import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid;

public class DataGrid extends LayoutGrid {

    private String dataSource; // 数据源主键标识

    private String dataSourceText; // 数据源显示文本

    private boolean fixedRowAtPage; // 固定行分页携带

    /**
     * Stored as given with no range check. It stays 0 until set, and nothing in this class ties it
     * to the fixedRowAtPage flag.
     */
    private int fixedRowCount; // 固定行的行数

    private boolean autoAdjustHeight; // 表格元素中是否需要自适应行高

    private boolean normalRowEveryPage; // 行数据每页打印

    private boolean notBlankRow; // 表格不允许出现空白行

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getDataSourceText() {
        return dataSourceText;
    }

    public void setDataSourceText(String dataSourceText) {
        this.dataSourceText = dataSourceText;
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

    public boolean isAutoAdjustHeight() {
        return autoAdjustHeight;
    }

    public void setAutoAdjustHeight(boolean autoAdjustHeight) {
        this.autoAdjustHeight = autoAdjustHeight;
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
