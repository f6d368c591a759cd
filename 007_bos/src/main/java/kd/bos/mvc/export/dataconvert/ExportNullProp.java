/*
 * A converter that takes no column and writes nothing: initColHeader returns the column it was
 * given, formatValue returns null, and initialize and exportValue do nothing. It keeps the
 * property only so that getProp can return it.
 */
package kd.bos.mvc.export.dataconvert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.mvc.export.ExportDataContext;
import kd.bos.service.metadata.export.ExportWriterFormat;

/**
 * 不引出的字段：不占列，不出值
 */
class ExportNullProp implements IExportPropConvert {

	private final IDataEntityProperty prop;

	public ExportNullProp(IDataEntityProperty prop) {
		this.prop = prop;
	}

	@Override
	public IDataEntityProperty getProp() {
		return prop;
	}

	@Override
	public void initialize(ExportDataContext context, IExportDataConvert exportDataConvert) {
	}

	@Override
	public int initColHeader(ExportWriterFormat colFormats, int col) {
		return col;
	}

	@Override
	public Object formatValue(DynamicObject activeRow, Object value, ExportFileType exportFileType) {
		return null;
	}

	@Override
	public void exportValue(DynamicObject activeRow, Object value) {
	}
}
