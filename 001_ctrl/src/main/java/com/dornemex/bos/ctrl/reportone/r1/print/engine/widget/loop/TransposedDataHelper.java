/*
 * Serves a fixed list of rows as a single data source through a cursor that starts before the
 * first row. Every method ignores its ds argument, so all source names read the same rows.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.loop;

import com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.print.core.ctrl.common.variant.Variant;

/**
 * Reads a loop area's transposed rows (columns turned into rows) as a data source of its own.
 */
public class TransposedDataHelper implements IWidgetExecuteHelper.IDataHelper {
	private final List<DynamicObject> rows;
	/**
	 * -1 means next() has not been called yet.
	 */
	private int cursor = -1;

	public TransposedDataHelper(List<DynamicObject> rows) {
		this.rows = rows;
	}

	private Variant valueAt(int index, String field) {
		// Out-of-range positions, such as the row before the first or after the last, read as
		// null.
		return index >= 0 && index < rows.size() ? new Variant(rows.get(index).get(field)) : null;
	}

	@Override
	public Variant getFieldValue(String ds, String field) {
		return valueAt(cursor, field);
	}

	@Override
	public Object getValue(String ds, String field) {
		Variant v = valueAt(cursor, field);
		return v == null ? null : v.getValue();
	}

	@Override
	public Object getFieldType(String ds, String field) {
		// Field types come from the first row's type, and are null when there are no rows.
		return rows.isEmpty() ? null : rows.get(0).getDynamicObjectType().getProperty(field);
	}

	@Override
	public Variant getPreviousRowFieldValue(String ds, String field) {
		return valueAt(cursor - 1, field);
	}

	@Override
	public Variant getPropheticRowFieldData(String ds, String field) {
		return valueAt(cursor + 1, field);
	}

	@Override
	public boolean isNumberField(String ds, String field) {
		// Before the first next(), the first row is checked.
		Variant v = valueAt(Math.max(cursor, 0), field);
		return v != null && v.getValue() instanceof Number;
	}

	@Override
	public boolean hasNext(String ds) {
		return cursor + 1 < rows.size();
	}

	@Override
	public boolean next(String ds) {
		if (!hasNext(ds)) {
			return false;
		}
		cursor++;
		return true;
	}

	@Override
	public boolean isEOF(String ds) {
		// With 3 rows isEOF is true at cursor 2; with no rows it is true at once, since -1 >= -1.
		return cursor >= rows.size() - 1;
	}

	@Override
	public boolean isBOF(String ds) {
		return cursor <= 0;
	}

	@Override
	public int getCurrentPositon(String ds) {
		return cursor;
	}

	@Override
	public boolean isContextRelative() {
		return true;
	}

	@Override
	public int getRowsCount(String ds) {
		return rows.size();
	}
}
