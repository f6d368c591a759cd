/*
 * Event passed to beforeOutputWidget; each setter forwards straight to the widget except
 * needFormat, which is only stored on the event.
 */
package kd.bos.print.core.plugin.event;

import java.io.Serializable;

import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.StyleKey;

public class BeforeOutputWidgetEvent implements Serializable {

    private AbstractPrintWidget widget;

    public BeforeOutputWidgetEvent(AbstractPrintWidget widget) {
        this.widget = widget;
    }

    public String getWidgetKey() {
        return this.widget.getKey();
    }

    /**
     * Starts true: the initializer runs before the constructor body even though it is declared
     * after the constructor, so it stays true unless a plugin sets it false.
     */
    private boolean needFormat = true;

    /**
     * 用于设置控件的样式
     *
     * @param styleKey
     * @param value
     */
    public void setStyle(StyleKey styleKey, Object value) {
        this.widget.setProperty(styleKey.getKey(), value);
    }

    /**
     * 用于设置是否隐藏
     *
     * @param isHidden
     */
    public void setHidden(boolean isHidden) {
        this.widget.setHide(isHidden);
    }

    /**
     * 用于修改输出值
     *
     * @param field
     */
    public void setOutputValue(Field field) {
        // Hands the Field to the widget as the value it should output.
        this.widget.setOutputValue(field);
    }

    /**
     * 是否需要格式化
     *
     * @return
     */
    public boolean isNeedFormat() {
        return needFormat;
    }

    /**
     * 设置是否需要格式化
     *
     * @param needFormat
     */
    public void setNeedFormat(boolean needFormat) {
        this.needFormat = needFormat;
    }

}
