/*
 * Holds an except-zero flag set through setExceptZero, and offers trans, which takes a data helper
 * and a data source name, returns a list of dynamic objects, and declares R1PrintDataException.
 */
package kd.bos.print.core.model.widget.loop;

import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintDataException;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 描述：数据库数据转置器
 */
public class DataTransposer
{
	private boolean _exceptZero;

	public DataTransposer()
	{
	}

	public void setExceptZero(boolean exceptZero)
	{
		_exceptZero = exceptZero;
	}

	public List<DynamicObject> trans(IWidgetExecuteHelper.IDataHelper helper, String ds) throws R1PrintDataException
	{
		new Variant(0);
		return null;
	}
}
