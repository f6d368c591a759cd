/*
 * A layout-grid cell that holds a cell value and currency grouping settings, and also serves as a
 * data binding. When the value's cell type equals CellAloneField.TYPE, the value itself is both
 * the data source and the source of the bound field. Otherwise a fresh R1PrintBindDataSource and
 * the superclass's bind field are used.
 */
package kd.bos.print.core.model.designer.grid.layoutgrid;

import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.ICurrencySupport;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.data.IBind;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.biz.AbstractLayoutGridCell;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.cellvalue.ICellValue;
import kd.bos.print.core.ctrl.reportone.r1.print.designer.data.R1PrintBindDataSource;
import kd.bos.print.core.model.designer.grid.ICellValueSupported;
import kd.bos.print.core.model.designer.grid.layoutgrid.cellvalue.CellAloneField;

public class LayoutGridCell extends AbstractLayoutGridCell implements ICellValueSupported,
        ICurrencySupport,IBind {
    /**
     * May be null, in which case both getDataSource and getBindField take their fallback branch.
     */
    private ICellValue _value;
    private DivideModel _divideModel;  //分位模式
    /**
     * Stays -1 until setDivideCharNums is called.
     */
    private int _divideChar = -1;          //分位符
    
    public void setValue(ICellValue value) {
        this._value = value;
    }

    public ICellValue getValue() {
        return _value;
    }

	public DivideModel getDivideModel() {		
		// Creates a default on first read, and again after setDivideModel(null), so this getter
		// never returns null.
		if (_divideModel == null) {
			_divideModel = new DivideModel();
		}
		return _divideModel;
	}

	public void setDivideModel(DivideModel value) {		
		_divideModel = value;
	}
	
	public boolean isCurrencyColumnSupport() {		
		return true;
	}

	public int getDivideCharNums() {
		return _divideChar;
	}

	public void setDivideCharNums(int divideCharNums) {
		_divideChar = divideCharNums;
	}

    // cell type 21 holds a CellAloneField value
    public IBindDataSource getDataSource() {
        ICellValue cv = getValue();
        if(cv != null && cv.getCellType() == CellAloneField.TYPE){
            return (CellAloneField)cv; 
        }
        // Builds a new data source on each call; nothing caches it.
        return new R1PrintBindDataSource();
    }

    public String getBindField() {
        // Uses the same type-21 check: such a cell binds its own field. Otherwise the field set by
        // the template reader is the binding.
        ICellValue cv = getValue();
        if(cv != null && cv.getCellType() == CellAloneField.TYPE){
            // The cell value's own field is turned into text with String.valueOf.
            return String.valueOf(((CellAloneField)cv).getField());
        }
        return super.getBindField();
    }

    public IBindField getShowField() {
        // No display field is offered; callers always get null.
        return null;
    }
    
}
