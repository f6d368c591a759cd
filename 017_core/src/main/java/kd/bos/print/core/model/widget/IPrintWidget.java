package kd.bos.print.core.model.widget;

import java.awt.Rectangle;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.execute.ExecuteContext;
import kd.bos.print.core.model.widget.runner.IRunner;

/**
 * A print widget: the runtime form of a designed object, laid out by its runner. Rectangles are in
 * lom (0.1 mm).
 */
public interface IPrintWidget {
    String getId();

    void setId(String id);

    String getKey();

    void setKey(String key);

    String getType();

    void setType(String type);

    Rectangle getRectangle();

    void setRectangle(Rectangle rect);

    Style getStyle();

    void setStyle(Style style);

    void setPreScript(String script);

    void setScript(String script);

    void setHFill(boolean fill);

    void setVFill(boolean fill);

    boolean isPrintable();

    void setPrintable(boolean printable);

    ExecuteContext getContext();

    IRunner getRunner();

    void setContainerWidth(int width);

    void setContainerHeight(int height);

    void setMaxHeightToAdjust(int maxHeight);

    int getMaxHeightToAdjust();

    IPrintWidget copy();

    /**
     * The old engine runs a widget itself and gets its output copy.
     */
    IPrintWidget execute(com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper helper)
            throws kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintException;

    String getPreScript();

    String getScript();

    String getLastScript();

    void setLastScript(String script);

    void setMainDs(String mainDs);
}
