/*
 * Presents a one-row-shifted view of another helper's data for a single data source _ds. The view
 * shows either the previous row or the next row. Calls for _ds are redirected: previous-row reads
 * on the source become current reads, and current reads become previous or next reads. Calls for
 * any other data source pass straight through. Moving the cursor on _ds is refused, so the view
 * never advances the shared source.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine.data;

import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.common.variant.Variant;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.exception.R1PrintRuntimeException;

/**
 * 帮助类的上下一行包装类。
 *
 */
public class DataHelperWrapper implements IWidgetExecuteHelper.IDataHelper{

	private IWidgetExecuteHelper.IDataHelper _sourceDataHelper;
	private boolean _isPrevious;
	private String _ds;
	
	public DataHelperWrapper(IWidgetExecuteHelper source,boolean isPrevious,String ds){
		// The source's helper is captured once here, so later setDataHelper calls on the source do
		// not affect this wrapper.
		this._sourceDataHelper=source.getDataHelper();
		this._isPrevious=isPrevious;
		this._ds=ds;
	}
	
	public DataHelperWrapper(IWidgetExecuteHelper source,String ds){
		this(source,true,ds);
	}
	
	public Variant getFieldValue(String ds, String field) {
		// For a previous-row view at the source's first row (BOF) there is no earlier row, so the
		// current value is returned instead.
		if(StringUtil.equals(_ds, ds)){
			if(!_isPrevious)
				return  _sourceDataHelper.getPropheticRowFieldData(ds, field);
			else if(!_sourceDataHelper.isBOF(ds)){
				return _sourceDataHelper.getPreviousRowFieldValue(ds, field);
			}
		}
		return _sourceDataHelper.getFieldValue(ds, field);
	}
	
	public Object getValue(String ds, String field) {
		if(StringUtil.equals(_ds, ds)){
			if(!_isPrevious)
				return  _sourceDataHelper.getPropheticRowFieldData(ds, field);
			else if(!_sourceDataHelper.isBOF(ds)){
				return _sourceDataHelper.getPreviousRowFieldValue(ds, field);
			}
		}
		return _sourceDataHelper.getFieldValue(ds, field);
	}
	
	@Override
	public Object getFieldType(String ds, String field) {
		// Field types do not change between rows, so the source's type is returned for either
		// view.
		if(StringUtil.equals(_ds, ds)){
			if(!_isPrevious)
				return  _sourceDataHelper.getFieldType(ds, field);
			else if(!_sourceDataHelper.isBOF(ds)){
				return _sourceDataHelper.getFieldType(ds, field);
			}
		}
		return _sourceDataHelper.getFieldType(ds, field);
	}
	
	/**
	 * Next-row view: its previous row is the source's current row. Previous-row view: no further
	 * look-back, so null.
	 */
	public Variant getPreviousRowFieldValue(String ds, String field){
		if(StringUtil.equals(_ds, ds))
			return _isPrevious ? null : _sourceDataHelper.getFieldValue(ds, field);
		else
			return _sourceDataHelper.getPreviousRowFieldValue(ds, field);
	}
	
	/**
	 * A previous-row view's next row is the source's current row; a next-row view cannot look
	 * further ahead.
	 */
	public Variant getPropheticRowFieldData(String ds,String field){
		if(StringUtil.equals(_ds, ds)){
			if(_isPrevious)
				return _sourceDataHelper.getFieldValue(ds, field);
			else
				return null;
		}else{
			return _sourceDataHelper.getPropheticRowFieldData(ds, field);
		}
	}
	
	public boolean isNumberField(String ds, String field){
		return _sourceDataHelper.isNumberField(ds, field);
	}
	
	public boolean hasNext(String ds) {
		// Moving the cursor through the shifted view would move the shared source, so it is
		// rejected.
		if(StringUtil.equals(_ds, ds)){
			throw new R1PrintRuntimeException("UnsupportedOperate");
		}
		return _sourceDataHelper.hasNext(ds);
	}

	public boolean next(String ds) {
		if(StringUtil.equals(_ds, ds)){
			throw new R1PrintRuntimeException("UnsupportedOperate");
		}
		return _sourceDataHelper.next(ds);
	}
	
	public boolean isEOF(String ds){
		// A next-row view ends once the source has no next row.
		if(StringUtil.equals(_ds, ds) && !this._isPrevious){
			return !_sourceDataHelper.hasNext(ds);
		}
		return _sourceDataHelper.isEOF(ds);
	}
	
	public boolean isBOF(String ds){
		return _sourceDataHelper.isBOF(ds);
	}
	
	public int getCurrentPositon(String ds) {
		int pos=_sourceDataHelper.getCurrentPositon(ds);
		// Example: with the source at position 3, a previous-row view reports 2 and a next-row
		// view reports 4.
		if(StringUtil.equals(_ds, ds)){
			if(this._isPrevious)
				return pos-1;
			else
				return pos+1;
		}
		return pos;
	}
	
	public boolean isContextRelative(){
		return _sourceDataHelper.isContextRelative();
	}
	
	public int getRowsCount(String ds) {
		return _sourceDataHelper.getRowsCount(ds);
	}
}
