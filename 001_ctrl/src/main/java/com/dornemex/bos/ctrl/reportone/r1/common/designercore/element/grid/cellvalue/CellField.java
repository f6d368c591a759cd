/*
 * A grid cell value bound to one field of a data set. Its cell type is 2, whereas Text's is 1.
 */
package com.dornemex.bos.ctrl.reportone.r1.common.designercore.element.grid.cellvalue;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.data.Field;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.cellvalue.ICellValue;

/**
 * A grid cell showing a field of the grid's data set.
 */
public class CellField implements ICellValue {
	public static final int TYPE = 2;

	private Field field;

	public static CellField create(String field, String dataSource) {
		CellField value = new CellField();
		// Field.valueOf pairs the field name with the name of its data source.
		value.field = Field.valueOf(field, dataSource);
		return value;
	}

	public Field getField() {
		return field;
	}

	@Override
	public int getCellType() {
		return TYPE;
	}
}
