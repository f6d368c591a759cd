/*
 * Formats date values for export: DateProp values use the date format, other DateTimeProp values
 * use the property's row-aware formatting, and the column writer writes the JSArray-formatted
 * value.
 */
package kd.bos.mvc.export.dataconvert;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;

class ExportDateTimeProp extends ExportPropConvert {

    public ExportDateTimeProp(IDataEntityProperty prop) {
	super(prop);
    }

    public DateTimeProp getDateTimeProp() {
	return (DateTimeProp) getProp();
    }

    @Override
    public Object formatValue(DynamicObject activeRow, Object value, ExportFileType exportFileType) {
	if (value instanceof Date) {
	    if (getProp() instanceof DateProp) {
		return ((DateProp) getProp()).getDateFormat().format((Date) value);
	    }
	    return getDateTimeProp().format(activeRow, (Date) value);
	}
	// Non-Date values, including null, are returned unchanged.
	return value;
    }

    @Override
    protected void exportSubPropValue(DynamicObject activeRow, Object value) {
	Object formatValue = formatValue(activeRow, value, ExportFileType.JSArray);
	writeValue(formatValue);
    }
}
