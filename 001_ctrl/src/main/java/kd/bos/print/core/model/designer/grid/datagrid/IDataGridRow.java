/*
 * Read and write access to a grid row's backward-forward flag.
 */
package kd.bos.print.core.model.designer.grid.datagrid;

public interface IDataGridRow {
    public boolean isBackwardForward();
    
    public void setBackwardForward(boolean isBF);
}
