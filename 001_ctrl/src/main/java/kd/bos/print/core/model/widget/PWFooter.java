/*
 * Footer container whose own execution does nothing; it only holds child widgets in an untyped
 * list that can be added to, read or replaced.
 */
package kd.bos.print.core.model.widget;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintException;

import java.util.ArrayList;
import java.util.List;

public class PWFooter extends AbstractPrintWidget implements
		IPrintWidgetContainer {

	private List children = new ArrayList();

	@Override
	protected void executing(IWidgetExecuteHelper helper,
			IPrintWidget outputWidget) throws R1PrintException {
	}

	public void addChild(IPrintWidget w) {
		this.getChildren().add(w);
	}

	/**
	 * Recreates an empty list if setChildren stored null, while hasChildren treats null as empty
	 * without creating one.
	 */
	public List getChildren() {
		if (this.children == null)
			this.children = new ArrayList();
		return this.children;
	}

	/**
	 * Replaces the children, as the engine does for a footer's per-page copy.
	 */
	public void setChildren(List children) {
		this.children = children;
	}

	public boolean hasChildren() {
		if (this.children == null || this.children.size() == 0)
			return false;
		else
			return true;
	}

}
