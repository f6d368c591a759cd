/*
 * Read and write access to a row's display-every-page flag.
 */
package kd.bos.print.core.model.designer.grid.datagrid;

public interface IDisplayEveryPage {
    public boolean isDisplayEveryPage();
    
    public void setDisplayEveryPage(boolean isdisplayeverypage);
}
