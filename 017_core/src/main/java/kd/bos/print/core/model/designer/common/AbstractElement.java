/*
 * Base class for designer elements. It holds id, key, hide flag, scripts and style attributes, and
 * caches a Style derived from those attributes. It also sends PropertyChangeEvents to registered
 * listeners. Subclasses call firePropertyChange after a value changes, and listeners live in a
 * Swing EventListenerList created on first use.
 */
package kd.bos.print.core.model.designer.common;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.EventListenerList;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

public abstract class AbstractElement implements IElement {
	private String id;
	private String key;
	private StyleAttributes sa;
	private Style style;
	private String preScript;
	private String script;
	private boolean isHideField;
	protected EventListenerList _listenerList;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String strID) {
		this.id = strID;
	}

	@Override
	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public void setHide(boolean isHide) {
		this.isHideField = isHide;
	}

	@Override
	public boolean isHide() {
		return this.isHideField;
	}

	@Override
	public StyleAttributes getNotNullSA() {
		// Stores the empty attributes in the field, so getStyleAttribute stops returning null
		// afterwards, while the cached style stays as it was.
		if (sa == null) {
			sa = Styles.getEmptySA();
		}
		return sa;
	}

	@Override
	public StyleAttributes getStyleAttribute() {
		return this.sa;
	}

	@Override
	public void setStyleAttribute(StyleAttributes sa) {
		this.sa = sa;
		// The style is derived at once from the new attributes; passing null clears both the
		// attributes and the style.
		if (sa == null)
			this.style = null;
		else
			this.style = Styles.getStyle(sa);
	}

	@Override
	public Style getStyle() {
		// A cached style is returned as it is, whatever the dirty flag says. A new style is built
		// only when there is no cache and the attributes are dirty, and clearing the flag stops
		// the next call from building again.
		if (this.style == null) {
			if (sa == null) {
				return null;
			} else {
				if (sa.isDirty()) {
					style = Styles.getStyle(sa);
					sa.clearDirtyFlag();
				}
			}
		}
		return this.style;
	}

	public void setStyle(Style value) {
		this.style = value;
	}

	private EventListenerList getEventListenerList() {
		if (this._listenerList == null) {
			this._listenerList = new EventListenerList();
		}
		return this._listenerList;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener l) {
		getEventListenerList().add(PropertyChangeListener.class, l);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener l) {
		getEventListenerList().remove(PropertyChangeListener.class, l);
	}

	protected void firePropertyChange(String propertyName, int oldValue,
			int newValue) {
		firePropertyChange(new PropertyChangeEvent(this, propertyName,
				Integer.valueOf(oldValue), Integer.valueOf(newValue)));
	}

	protected void firePropertyChange(String propertyName, Object oldValue,
			Object newValue) {
		firePropertyChange(new PropertyChangeEvent(this, propertyName,
				oldValue, newValue));
	}

	protected void firePropertyChange(PropertyChangeEvent event) {
		Object[] listeners = getEventListenerList().getListenerList();
		// EventListenerList keeps a flat array of (class, listener) pairs. Stepping back by two
		// from the end visits each pair and notifies the last-added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == PropertyChangeListener.class) {
				((PropertyChangeListener) listeners[i + 1])
						.propertyChange(event);
			}
		}
	}

	/**
	 * 返回此类支持显示的属性面板Key。
	 */
	@Override
	public String[] getStylePanelKeys() {
		return null;
	}

	@Override
	public String getScript() {
		return script;
	}

	@Override
	public void setScript(String str) {
		this.script = str;
	}

	@Override
	public String getPreScript() {
		return preScript;
	}

	@Override
	public void setPreScript(String str) {
		this.preScript = str;
	}

	@Override
	public String getPopupMenuKey() {
		// The fully qualified class name makes each subclass its own menu key without an override.
		return this.getClass().getName();
	}
}
