package kd.bos.mvc.export.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A heading of a report's grouped columns: the column or group it shows, the columns it spans
 * (its visible leaves) and the header rows it spans (down to the deepest heading's row).
 */
public class TreeNode {
	private final Object value;
	private final List<TreeNode> children = new ArrayList<>();
	private int colspan = 1;
	private int rowspan = 1;
	private int level;

	public TreeNode(Object value, int level) {
		this.value = value;
		this.level = level;
	}

	public Object getValue() {
		return value;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public int getColspan() {
		return colspan;
	}

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public int getRowspan() {
		return rowspan;
	}

	public void setRowspan(int rowspan) {
		this.rowspan = rowspan;
	}

	public int getLevel() {
		return level;
	}
}
