/*
 * Reads a data grid by reusing the shared grid parsing. It then copies the data grid's paging,
 * blank-row, data source and border settings. It also maps designer row types to row kinds and
 * carries the statistic type onto statistic cells.
 */
package kd.bos.print.service.transform.grid;

import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridCell;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.AbstractCell;
import kd.bos.print.core.model.designer.grid.AbstractGrid;
import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.model.designer.grid.datagrid.DataGrid;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridCell;
import kd.bos.print.service.transform.ControlDto;

public class DataGridReader extends AbstractGridReader {

    @Override
    public IReportObject createObject() {
        return new DataGrid();
    }


    @Override
    public IReportObject parseObject(ControlDto controlDto) {

        DataGrid grid = (DataGrid) super.parseObject(controlDto);

        kd.bos.print.api.metedata.control.grid.datagrid.DataGrid dDataGrid = (kd.bos.print.api.metedata.control.grid.datagrid.DataGrid) controlDto.getControl();

        grid.setFixedRowAtPage(dDataGrid.isFixedRowAtPage());
        grid.setFixedRowCount(dDataGrid.getFixedRowCount());
        grid.setNotBlankRow(dDataGrid.isNotBlankRow());
        grid.setNormalRowEveryPage(dDataGrid.isNormalRowEveryPage());
        grid.setDatasource(dDataGrid.getDataSource());
        grid.setBorderType(dDataGrid.getBorderType());
        //固定行与自适应高度有冲突
        if (grid.isFixedRowAtPage()){
            grid.setAutoAdjustHeight(false);
        }else {
            grid.setAutoAdjustHeight(dDataGrid.isAutoAdjustHeight());
        }


        return grid;
    }

    @Override
    protected AbstractRow createRow(AbstractGrid grid, String rowType) {
        AbstractRow row = null;
        // Detail and Statistic match ignoring case, while extend and Normal must match exactly.
        // Extend rows are also flagged as extension rows. Any other value adds no row and returns
        // null.
        if ("Detail".equalsIgnoreCase(rowType)) {
            row = grid.addRow(2);
        }else if ("Statistic".equalsIgnoreCase(rowType)) {
            row = grid.addRow(6);
        }else if("extend".equals(rowType)){
            row = grid.addRow(5);
            row.setExtRow(true);
        }else if("Normal".equals(rowType)){
            row = grid.addRow(1);
        }
        return row;
    }

    @Override
    protected void loadCell(AbstractCell cell, LayoutGridCell designCell) {
        super.loadCell(cell,designCell);
        //这里有一些特殊字段，对应DDataGridCell
        String cellType = designCell.getCellType();
        DataGridCell gridCell = (DataGridCell) cell;
        kd.bos.print.api.metedata.control.grid.datagrid.DataGridCell dataGridCell = (kd.bos.print.api.metedata.control.grid.datagrid.DataGridCell) designCell;
        // The stat type is copied only for cells whose type is Statistic, ignoring case. Both
        // casts assume the cell is a DataGridCell and the design cell is a data-grid cell.
        if("Statistic".equalsIgnoreCase(cellType)){
            String statType = dataGridCell.getStatType();
            gridCell.setStatType(statType);
        }

    }


}
