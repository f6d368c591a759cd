/*
 * Acts as the long-page header or footer container, told apart by the two ID constants, and keeps
 * its child widgets in a list created with the object. Its own executing step does nothing.
 */
package kd.bos.print.core.model.widget.headfooter;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintException;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * 页眉 长表模式下，页眉里面装着标题和连续页码Label
 *
 */
public class PWHeadFooter extends AbstractPrintWidget implements IPrintWidgetContainer {
	public static final String ID_HEADER = "headerOfLongPageMode";
	public static final String ID_FOOTER = "footerOfLongPageMode";
	private List children = new ArrayList();

	@Override
	protected void executing(IWidgetExecuteHelper helper, IPrintWidget outputWidget) throws R1PrintException {

	}

	public void addChild(IPrintWidget w) {
		this.children.add(w);
	}

	public List getChildren() {
		return this.children;
	}

	public boolean hasChildren() {
		// The list is created with the object and never reassigned, so this is a plain size check.
		return this.children.size() > 0;
	}
}
