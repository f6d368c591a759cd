/*
 * Event passed to afterOutputWidget; setStyle writes a style property straight onto the widget.
 */
package kd.bos.print.core.plugin.event;

import java.io.Serializable;

import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.StyleKey;

public class AfterOutputWidgetEvent<T extends AbstractPrintWidget> implements Serializable {

	/**
	 * Protected so subclasses such as AfterOutputGridEvent can use the widget with its narrower
	 * type.
	 */
	protected T widget;

	public AfterOutputWidgetEvent(T widget) {
		this.widget = widget;
	}

	public String getWidgetKey() {
		return this.widget.getKey();
	}

	/**
	 * 用于设置控件的样式
	 *
	 * @param styleKey
	 * @param value
	 */
	public void setStyle(StyleKey styleKey, Object value) {
		this.widget.setProperty(styleKey.getKey(), value);
	}
}
