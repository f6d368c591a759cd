/*
 * Supplies the designer with the layout grid's type name, id prefix and display prompt, and hands
 * creation of its grids to the factory from LayoutGridFactory through getGridsFactory. As a bind
 * target it gives out a print data source on request but names neither a bind field nor a show
 * field, so it binds no data of its own.
 */
package kd.bos.print.core.model.designer.grid.layoutgrid;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.data.IBind;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.biz.AbstractLayoutGrid;
import kd.bos.print.core.ctrl.reportone.r1.print.designer.data.R1PrintBindDataSource;

public class LayoutGrid extends AbstractLayoutGrid implements IBind {
	
    public String getType() {
        return "LayoutGrid";
    }
    
    public String getIdPrefix(){
        return "layoutGrid";
    }

	public String getTypePrompt(){
		return "网格";
	}
	
	protected IGridsFactory getGridsFactory() {
	    return LayoutGridFactory.getLayoutGridFactory();
    }

    /**
     * Each call builds a new data source. The grid itself binds no field, so both field getters
     * below return null.
     */
    public IBindDataSource getDataSource() {
        return new R1PrintBindDataSource();
    }

    public IBindField getBindField() {
        return null;
    }

    public IBindField getShowField() {
        return null;
    }    
}
