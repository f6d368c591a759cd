/*
 * Base for grid group rows, holding a reference to the group the row belongs to, which stays null
 * until setGroup is called. Its type prompt names it a group row.
 */
package kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.biz;

import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.group.R1DataGridGroup;

public abstract class AbstractGroupRow extends AbstractRow {
	
	private R1DataGridGroup _group;	//所在分组, 缓冲
	
	public AbstractGroupRow(int cellCount) {
		super(cellCount);
	}

	public void setGroup(R1DataGridGroup group) {
		_group = group;
	}

	public R1DataGridGroup getGroup() {
		return _group;
	}
	
	public String getTypePrompt() {
		return "分组行";
	}
}
