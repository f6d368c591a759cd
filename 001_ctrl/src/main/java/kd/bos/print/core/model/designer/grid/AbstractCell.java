package kd.bos.print.core.model.designer.grid;

import kd.bos.print.core.model.designer.common.AbstractElement;
import kd.bos.print.core.model.designer.grid.MergeBlock;

/**
 * Base for grid cells. The merge block starts as null and changes only through setMergeBlock.
 */
public abstract class AbstractCell extends AbstractElement {
	private MergeBlock mergeBlock;

	public AbstractCell() {

	}
	
	public String getIdPrefix() {
		return "cell";
	}

	public String getTypePrompt() {
		return "单元";
	}

	public void setMergeBlock(MergeBlock mb) {
		this.mergeBlock = mb;
	}

	public MergeBlock getMergeBlock() {
		return this.mergeBlock;
	}
}
