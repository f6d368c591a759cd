/*
 * Exports a time field stored as an Integer count of seconds and writes it as "HH:mm:ss" into the
 * converter's start column. Negative or non-integer values are skipped.
 */
package kd.bos.mvc.export.dataconvert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * 时间属性，
 * 
 */
class ExportTimeProp extends ExportPropConvert {

	public ExportTimeProp(IDataEntityProperty prop) {
		super(prop);
	}

	@Override
	protected void exportSubPropValue(DynamicObject activeRow, Object value) {

		Integer timeValue = value instanceof Integer ? (Integer) value : null;
		if (timeValue == null || timeValue < 0) {
			// 无值，不处理
			return;
		}
		// 按秒数当做标准时间处理（时:分:秒）
		int time = timeValue;
		int second = time % 60;
		time = time / 60;
		int minute = time % 60;
		time = time / 60;
		// Hours wrap at 24. So 3725 seconds gives 01:02:05, and 90000 seconds gives 01:00:00.
		int hour = time % 24;
		String writeValue = String.format("%02d:%02d:%02d", hour, minute, second);
		writeValue(writeValue);
	}
}
