/*
 * Base for grid data rows, adding to the common row a flag that marks whether the row stays out of
 * merged-cell handling; the flag is false until set.
 */
package kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.biz;

import kd.bos.print.core.model.designer.grid.AbstractRow;

public abstract class AbstractDetailRow extends AbstractRow {
	
	//是否为不参与合并单元格的数据行
	private boolean notBlankRow;   
	
	public AbstractDetailRow(int cellCount) {
		super(cellCount);
	}
	
	public String getTypePrompt() {
		return "数据行";
	}
	
	public boolean isNotBlankRow() {
		return notBlankRow;
	}

	public void setNotBlankRow(boolean isNotBlankRow) {
		this.notBlankRow = isNotBlankRow;
	}
}
