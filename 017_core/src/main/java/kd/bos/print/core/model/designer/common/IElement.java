/*
 * Declares what every designed element shares: an id and a key, a hide flag, its style attributes
 * and style, property change listeners, the keys its style panel shows, two script texts and a
 * popup menu key. Implementations decide how these values are stored and when listeners fire.
 */
package kd.bos.print.core.model.designer.common;

import java.beans.PropertyChangeListener;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;

/**
 * A designed element: identity, style, scripts and visibility.
 */
public interface IElement {
    String getId();

    void setId(String id);

    String getKey();

    void setKey(String key);

    void setHide(boolean isHide);

    boolean isHide();

    StyleAttributes getNotNullSA();

    StyleAttributes getStyleAttribute();

    void setStyleAttribute(StyleAttributes sa);

    Style getStyle();

    /**
     * Listeners are registered per element; pair each add with a remove when the listener's owner
     * goes away.
     */
    void addPropertyChangeListener(PropertyChangeListener l);

    void removePropertyChangeListener(PropertyChangeListener l);

    String[] getStylePanelKeys();

    String getScript();

    void setScript(String script);

    String getPreScript();

    void setPreScript(String script);

    String getPopupMenuKey();
}
