package kd.bos.mvc.export.entity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import kd.bos.entity.IBaseColumn;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;

/**
 * Builds the heading tree of a report's column group: a group spans its visible leaves; a
 * column's heading reaches down to the last header row, a group's takes one row.
 */
public class TreeNodeUtil {

	private TreeNodeUtil() {
	}

	/** The tree of a column or group (hidden columns left out when asked); null for a column left out. */
	public static TreeNode buildTree(IBaseColumn column, boolean skipHidden) {
		TreeNode root = build(column, 0, skipHidden);
		if (root != null) {
			span(root, depth(root));
		}
		return root;
	}

	private static TreeNode build(IBaseColumn column, int level, boolean skipHidden) {
		if (column instanceof ReportColumn && skipHidden && ((ReportColumn) column).isHide()) {
			return null;
		}
		TreeNode node = new TreeNode(column, level);
		if (column instanceof ReportColumnGroup) {
			for (AbstractReportColumn child : ((ReportColumnGroup) column).getChildren()) {
				TreeNode c = build(child, level + 1, skipHidden);
				if (c != null) {
					node.getChildren().add(c);
				}
			}
			if (node.getChildren().isEmpty()) {
				return null;
			}
		}
		return node;
	}

	private static int depth(TreeNode node) {
		int d = 0;
		for (TreeNode c : node.getChildren()) {
			d = Math.max(d, depth(c));
		}
		return d + 1;
	}

	/** Sets the spans below a node of a tree of the given depth; returns the node's colspan. */
	private static int span(TreeNode node, int depth) {
		if (node.getChildren().isEmpty()) {
			node.setColspan(1);
			node.setRowspan(depth - node.getLevel());
			return 1;
		}
		int cols = 0;
		for (TreeNode c : node.getChildren()) {
			cols += span(c, depth);
		}
		node.setColspan(cols);
		node.setRowspan(1);
		return cols;
	}

	/** The headings level by level, left to right. */
	public static List<TreeNode> breadthFirst(TreeNode root) {
		List<TreeNode> nodes = new ArrayList<>();
		if (root == null) {
			return nodes;
		}
		Deque<TreeNode> queue = new ArrayDeque<>();
		queue.add(root);
		while (!queue.isEmpty()) {
			TreeNode n = queue.poll();
			nodes.add(n);
			queue.addAll(n.getChildren());
		}
		return nodes;
	}
}
