/*
 * Base for grid columns, holding a width in internal units, a cached x position, a fixed-width
 * flag, a column type string and a flag for merge-detail columns.
 */
package kd.bos.print.core.model.designer.grid;

import kd.bos.print.core.model.designer.common.AbstractElement;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.Util;

public abstract class AbstractColumn extends AbstractElement {
	
	private int _width;					//列宽，为内部单位公厘
	
	private int _priX = 0;				//缓冲,当列操作类与Grid中所有列一起控制时有效
	
	private boolean _isFixedWidth;
	
	private String columnType ;
	
	//是否是明细列
	private boolean isMergeDetailCol;
	
	public int getWidthLom() {
		return _width;
	}

	public void setWidthLom(int w) {
		_width = w;
	}
	
	public void setFixedWidth(boolean isFixedWidth) {
		_isFixedWidth = isFixedWidth;
	}
	
	public boolean isFixedWidth() {
		return _isFixedWidth;
	}


	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	public int getFeatWidth() {
		// The stored width is converted to pixels and raised to at least 2, so a zero or very
		// small width still gives a 2-pixel column.
		int w = Util.lom2Pixel(this._width);
		return w < 2 ? 2 : w;
	}
	
	public int getPriX() {
		return _priX;
	}

	public void setPriX(int priX) {
		this._priX = priX;
	}
	
	public String getIdPrefix() {
		return "column";
	}
	
	public String getTypePrompt() {
		return "列";
	}

	public boolean isMergeDetailCol() {
		return isMergeDetailCol;
	}

	public void setMergeDetailCol(boolean mergeDetailCol) {
		isMergeDetailCol = mergeDetailCol;
	}
}
