/*
 * Forwards every data-access call to a wrapped IDataHelper source given at construction, so
 * subclasses override only the calls they need to change. getFieldType is not defined here, so
 * each concrete subclass must supply it.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine.data;

import kd.bos.print.core.ctrl.common.variant.Variant;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;

public abstract class AbstractDataHelper implements IWidgetExecuteHelper.IDataHelper{

	/**
	 * Receives every delegated call; a null source would make each call throw
	 * NullPointerException.
	 */
	private IWidgetExecuteHelper.IDataHelper _source;
	
	public AbstractDataHelper(IWidgetExecuteHelper.IDataHelper source){
		this._source=source;
	}
	
	
	public Variant getFieldValue(String ds, String field) {
		return _source.getFieldValue(ds,field);
	}
	
	/**
	 * Returns the same Variant as getFieldValue, not an unwrapped raw value.
	 */
	public Object getValue(String ds, String field) {
		return _source.getFieldValue(ds,field);
	}
	
	public Variant getPreviousRowFieldValue(String ds, String field){
		return _source.getPreviousRowFieldValue(ds, field);
	}
	
	public Variant getPropheticRowFieldData(String ds,String field){
		return _source.getPropheticRowFieldData(ds, field);
	}
	
	public boolean isNumberField(String ds, String field){
		return _source.isNumberField(ds, field);
	}
	
	public boolean hasNext(String ds) {
		return _source.hasNext(ds);
	}

	public boolean next(String ds) {
		return _source.next(ds);
	}
	
	public boolean isEOF(String ds){
		return _source.isEOF(ds);
	}
	
	public boolean isBOF(String ds){
		return _source.isBOF(ds);
	}
	
	public int getCurrentPositon(String ds) {
		return _source.getCurrentPositon(ds);
	}
	
	public boolean isContextRelative(){
		return _source.isContextRelative();
	}
	
	public int getRowsCount(String ds){
		return _source.getRowsCount(ds);
	}
}
