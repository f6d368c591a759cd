/*
 * Stores painter bounds in one mutable rectangle that every position and size setter writes into,
 * along with style, background, layer and a few plain values. getBackGround falls back to the
 * style's background while no own background is set. getAllPainter returns null here; Canvas
 * overrides it to return its children.
 */
package kd.bos.print.core.model.ui.component;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.List;

import kd.bos.print.core.ctrl.kdf.util.style.Style;

/**
 * Bounds, style, background and layer shared by every painter.
 */
public abstract class AbstractPainter implements IPainter {
    /**
     * Final and shared: getPainterBounds hands out this same object, so a caller that keeps it
     * sees later moves, and changes made to it move the painter.
     */
    private final Rectangle2D.Float bounds = new Rectangle2D.Float();
    private Style style;
    private Color background;
    private int layer;
    private IRender render;
    private String painterKey;
    private IDecorate decorate;
    private float painterExtend;

    @Override
    public Rectangle2D.Float getPainterBounds() {
        return bounds;
    }

    @Override
    public void setPainterBounds(float x, float y, float width, float height) {
        // Replaces all four values at once.
        bounds.setRect(x, y, width, height);
    }

    @Override
    public void setPainterLocation(float x, float y) {
        // Moves the painter without changing its size.
        bounds.x = x;
        bounds.y = y;
    }

    @Override
    public void setPainterSize(float width, float height) {
        // Resizes the painter while x and y stay put.
        bounds.width = width;
        bounds.height = height;
    }

    @Override
    public float getX() {
        return bounds.x;
    }

    @Override
    public float getY() {
        return bounds.y;
    }

    @Override
    public float getWidth() {
        return bounds.width;
    }

    @Override
    public float getHeight() {
        return bounds.height;
    }

    @Override
    public void setX(float x) {
        bounds.x = x;
    }

    @Override
    public void setY(float y) {
        bounds.y = y;
    }

    @Override
    public void setWidth(float width) {
        bounds.width = width;
    }

    @Override
    public void setHeight(float height) {
        bounds.height = height;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public void setStyle(Style style) {
        this.style = style;
    }

    @Override
    public Color getBackGround() {
        // Example: with no own background and a style whose background is white, white is
        // returned. After setBackGround(red), red wins. setBackGround(null) brings back the
        // fallback, and with no style the result is null.
        if (background == null && style != null) {
            return style.getBackground();
        }
        return background;
    }

    @Override
    public void setBackGround(Color background) {
        this.background = background;
    }

    @Override
    public int getLayer() {
        return layer;
    }

    @Override
    public void setLayer(int layer) {
        this.layer = layer;
    }

    @Override
    public IRender getRender() {
        return render;
    }

    /**
     * Not declared in IPainter, so the render can only be set through this class.
     */
    public void setRender(IRender render) {
        this.render = render;
    }

    @Override
    public List<IPainter> getAllPainter() {
        // null, not an empty list, marks a painter that holds no others, so callers must check
        // before iterating.
        return null;
    }

    @Override
    public String getPainterKey() {
        return painterKey;
    }

    public void setPainterKey(String painterKey) {
        this.painterKey = painterKey;
    }

    public IDecorate getDecorate() {
        return decorate;
    }

    @Override
    public void setDecorate(IDecorate decorate) {
        this.decorate = decorate;
    }

    /**
     * Only the setter is declared in IPainter, so reading the value needs this type.
     */
    public float getPainterExtend() {
        return painterExtend;
    }

    @Override
    public void setPainterExtend(float painterExtend) {
        this.painterExtend = painterExtend;
    }
}
