/*
 * Creates the cells, columns and rows of a print data grid, choosing the row class from a numeric
 * row type; each row class asks getPrintDataGridFactory for its own factory.
 */
package kd.bos.print.core.model.designer.grid.datagrid;

import kd.bos.print.core.model.designer.grid.AbstractCell;
import kd.bos.print.core.model.designer.grid.AbstractColumn;
import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;

public class DataGridFactory implements IGridsFactory{
    public DataGridFactory() {
    }

    public AbstractCell createCell() {
        return new DataGridCell(); 
    }

    public AbstractColumn createColumn() {
        return new DataGridColumn();
    }

    // 1: normal row, 2: detail row, 3: group row, 5: extend row
    public final AbstractRow createRow(int rowType, int cellLength) {
        // Codes 1, 2, 3 and 5 map to normal, detail, group and extend rows; 4 or any other code
        // throws IllegalArgumentException.
        switch (rowType) {
        case 1:
            return new DataGridNormalRow(cellLength);            
        case 2:
            return new DataGridDetailRow(cellLength);
        case 3:
            return new DataGridGroupRow(cellLength);
        case 5:
            return new DataGridExtendRow(cellLength);
        default:
            throw new IllegalArgumentException("类型错误");
        }
    }

    /**
     * Returns a new instance on each call, and the factory holds no state.
     */
    public static DataGridFactory getPrintDataGridFactory(){
        return new DataGridFactory();
    }
}
