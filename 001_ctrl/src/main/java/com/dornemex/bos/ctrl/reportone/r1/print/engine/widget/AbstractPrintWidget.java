/*
 * Holds the shared state of old-engine widgets: identity, bounds, style, scripts, fill and
 * container sizes. execute treats the widget as a template. It runs the pre script, copies the
 * template and lets the subclass fill the copy. When the widget is a container, its children are
 * executed into the copy; then the post script runs and the copy's output id is marked. The copy
 * is returned.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine.widget;

import com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;

import java.awt.Rectangle;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintException;
import kd.bos.print.core.execute.ExecuteContext;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.runner.IRunner;

/**
 * The old engine's widget base for widgets whose value is a variant (the layout-grid cells); the
 * print model's widgets keep typed fields instead.
 */
public abstract class AbstractPrintWidget implements IPrintWidget {
	private String id;
	private String key;
	private String type;
	/**
	 * Starts as an empty rectangle at the origin, so getRectangle is non-null unless setRectangle
	 * is given null.
	 */
	private Rectangle rectangle = new Rectangle();
	private Style style;
	private String preScript;
	private String script;
	private String lastScript;
	private boolean hFill;
	private boolean vFill;
	/**
	 * Widgets are printable unless set otherwise.
	 */
	private boolean printable = true;
	private int containerWidth;
	private int containerHeight;
	private int maxHeightToAdjust;

	protected ExecuteContext _executeContext;
	protected IWidgetExecuteHelper _executeHelper;

	@Override
	public IPrintWidget copy() {
		AbstractPrintWidget w;
		try {
			// Each subclass needs a no-argument constructor. If one is missing or cannot be
			// called, copy throws IllegalStateException naming the class.
			w = getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("can not copy " + getClass().getName(), e);
		}
		w.id = id;
		w.key = key;
		w.type = type;
		// The bounds get their own Rectangle, so resizing the copy leaves the template unchanged;
		// the style object is shared by both.
		w.rectangle = rectangle == null ? null : new Rectangle(rectangle);
		w.style = style;
		w.preScript = preScript;
		w.script = script;
		w.lastScript = lastScript;
		w.hFill = hFill;
		w.vFill = vFill;
		w.printable = printable;
		// Container width, container height, maxHeightToAdjust and the execute context are not
		// carried over. The copy starts with zeros and makes its own context when first asked.
		w._executeHelper = _executeHelper;
		return w;
	}

	@Override
	public IPrintWidget execute(IWidgetExecuteHelper helper) throws R1PrintException {
		// The helper is stored before copy is called, so the output carries it too.
		_executeHelper = helper;
		// The pre script runs on the template before copying, so its changes reach the copy. The
		// post script runs on the finished copy.
		helper.runScript(this, IWidgetExecuteHelper.ScriptType_Pre);
		AbstractPrintWidget output = (AbstractPrintWidget) copy();
		executing(helper, output);
		if (this instanceof IPrintWidgetContainer) {
			helper.executChildren((IPrintWidgetContainer) this, (IPrintWidgetContainer) output);
		}
		helper.runScript(output, IWidgetExecuteHelper.ScriptType_Post);
		helper.markOutputId(output);
		return output;
	}

	protected abstract void executing(IWidgetExecuteHelper helper, IPrintWidget outputWidget) throws R1PrintException;

	/**
	 * The data set name is ignored; every data set shares the helper's one data helper.
	 */
	protected IWidgetExecuteHelper.IDataHelper getDataHelper(IWidgetExecuteHelper helper, String ds) {
		return helper.getDataHelper();
	}

	@Override
	public ExecuteContext getContext() {
		if (_executeContext == null) {
			_executeContext = new ExecuteContext();
		}
		return _executeContext;
	}

	public javax.swing.tree.TreePath getOutputedParent() {
		return getContext().getOutputedParent();
	}

	@Override
	public IRunner getRunner() {
		return null;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public Rectangle getRectangle() {
		return rectangle;
	}

	@Override
	public void setRectangle(Rectangle rect) {
		this.rectangle = rect;
	}

	@Override
	public Style getStyle() {
		// With no style set, the default style is returned instead of null.
		return style != null ? style : Styles.getDefaultStyle();
	}

	@Override
	public void setStyle(Style style) {
		this.style = style;
	}

	@Override
	public String getPreScript() {
		return preScript;
	}

	@Override
	public void setPreScript(String script) {
		this.preScript = script;
	}

	@Override
	public String getScript() {
		return script;
	}

	@Override
	public void setScript(String script) {
		this.script = script;
	}

	@Override
	public String getLastScript() {
		return lastScript;
	}

	@Override
	public void setLastScript(String script) {
		this.lastScript = script;
	}

	/**
	 * The main data set is not kept by this widget.
	 */
	@Override
	public void setMainDs(String mainDs) {
	}

	@Override
	public void setHFill(boolean fill) {
		this.hFill = fill;
	}

	@Override
	public void setVFill(boolean fill) {
		this.vFill = fill;
	}

	public boolean isHFill() {
		return hFill;
	}

	public boolean isVFill() {
		return vFill;
	}

	@Override
	public boolean isPrintable() {
		return printable;
	}

	@Override
	public void setPrintable(boolean printable) {
		this.printable = printable;
	}

	@Override
	public void setContainerWidth(int width) {
		this.containerWidth = width;
	}

	public int getContainerWidth() {
		return containerWidth;
	}

	@Override
	public void setContainerHeight(int height) {
		this.containerHeight = height;
	}

	public int getContainerHeight() {
		return containerHeight;
	}

	@Override
	public void setMaxHeightToAdjust(int maxHeight) {
		this.maxHeightToAdjust = maxHeight;
	}

	@Override
	public int getMaxHeightToAdjust() {
		return maxHeightToAdjust;
	}
}
