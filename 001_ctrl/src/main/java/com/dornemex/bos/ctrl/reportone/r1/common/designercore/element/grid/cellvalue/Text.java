package com.dornemex.bos.ctrl.reportone.r1.common.designercore.element.grid.cellvalue;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.cellvalue.ICellValue;

/**
 * A grid cell showing a fixed text (or a formula).
 */
public class Text implements ICellValue {
	public static final int TYPE = 1;

	private final String text;

	public Text(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	public int getCellType() {
		return TYPE;
	}
}
