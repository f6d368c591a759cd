/*
 * Builds the transposed data set in two passes: it first reads every remaining source row into a
 * list of field values, then emits one DynamicObject per field across those lists.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.loop;

import com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.print.core.ctrl.common.variant.Variant;

/**
 * Turns a data source's columns into rows: for each of the given fields one row holding the
 * field's name ("name") and its value in each row of the source ("c0", "c1", ...).
 */
public class DataTransposer {
	private final List<String> fields;

	public DataTransposer(List<String> fields) {
		this.fields = fields;
	}

	public List<DynamicObject> trans(IWidgetExecuteHelper.IDataHelper dataHelper, String ds) {
		List<List<Object>> columns = new ArrayList<>();
		// Starts from wherever the cursor now is and advances it to the end, so the caller's
		// cursor on ds is used up by this call.
		while (dataHelper.hasNext(ds)) {
			dataHelper.next(ds);
			List<Object> column = new ArrayList<>();
			for (String field : fields) {
				Variant v = dataHelper.getFieldValue(ds, field);
				// A missing Variant becomes a null cell instead of throwing.
				column.add(v == null ? null : v.getValue());
			}
			columns.add(column);
		}
		// A fresh type is built on each call because its column count depends on how many source
		// rows were read; with no source rows it has only "name".
		DynamicObjectType type = new DynamicObjectType("transposed");
		type.registerSimpleProperty(new DynamicSimpleProperty("name", String.class, null, null));
		for (int c = 0; c < columns.size(); c++) {
			type.registerSimpleProperty(new DynamicSimpleProperty("c" + c, Object.class, null, null));
		}
		List<DynamicObject> rows = new ArrayList<>();
		// For example, fields [a, b] over three source rows give two rows, each with name, c0, c1
		// and c2, where c1 of row "b" is b's value in the second source row.
		for (int f = 0; f < fields.size(); f++) {
			DynamicObject row = new DynamicObject(type);
			row.set("name", fields.get(f));
			for (int c = 0; c < columns.size(); c++) {
				row.set("c" + c, columns.get(c).get(f));
			}
			rows.add(row);
		}
		return rows;
	}
}
