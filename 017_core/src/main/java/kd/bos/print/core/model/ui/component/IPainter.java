package kd.bos.print.core.model.ui.component;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.List;

import kd.bos.print.core.ctrl.kdf.util.style.Style;

/**
 * Something drawn on a printed page; bounds in print points, relative to its container.
 */
public interface IPainter {
    Rectangle2D.Float getPainterBounds();

    void setPainterBounds(float x, float y, float width, float height);

    void setPainterLocation(float x, float y);

    void setPainterSize(float width, float height);

    float getX();

    float getY();

    float getWidth();

    float getHeight();

    void setX(float x);

    void setY(float y);

    void setWidth(float width);

    void setHeight(float height);

    Style getStyle();

    void setStyle(Style style);

    Color getBackGround();

    void setBackGround(Color color);

    int getLayer();

    void setLayer(int layer);

    IRender getRender();

    /**
     * The painters inside this one; null for a painter that holds none.
     */
    List<IPainter> getAllPainter();

    String getPainterKey();

    void setDecorate(IDecorate decorate);

    /**
     * How far the painter may grow beyond its bounds (print points).
     */
    void setPainterExtend(float extend);
}
