/*
 * Base of the spreadsheet nodes, holding what every node shares: a parent link, bounds relative to
 * that parent, style, style key, background, layer and id. Edges are found by walking up the
 * parent chain and adding each offset, so a node's place on the paper follows from its ancestors.
 * commonXml writes the size, layer, style key and location that subclasses embed in their own XML.
 */
package kd.bos.print.core.ctrl.print.xls.widget;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

import kd.bos.print.core.ctrl.kdf.util.style.Style;

import org.jdom.Element;

/**
 * Bounds, style and layer of a spreadsheet node. A painter is one point wider and higher than its
 * cell (the grid line it draws on), so the node's far edges leave that point out.
 */
public abstract class AbstractXlsNode implements IXlsNode {
    /**
     * Width of the grid line a painter draws on, in print points; it is taken off the far edges
     * and off the sizes written to XML.
     */
    private static final float GRID_LINE = 1f;

    private IXlsNode parent;
    private final Rectangle2D.Float bounds = new Rectangle2D.Float();
    private Style style;
    private String styleKey;
    private Color backGround;
    private int layer;
    private String id;

    @Override
    public void setParent(IXlsNode parent) {
        this.parent = parent;
    }

    @Override
    public IXlsNode getParent() {
        return parent;
    }

    @Override
    public void setBounds(float x, float y, float width, float height) {
        bounds.setRect(x, y, width, height);
    }

    @Override
    public float getX1() {
        // Recursive: a node at x 10 inside a parent at x 30, which sits in a root at x 5, gets X1
        // of 5 + 30 + 10 = 45.
        return (parent == null ? 0 : parent.getX1()) + bounds.x;
    }

    @Override
    public float getY1() {
        return (parent == null ? 0 : parent.getY1()) + bounds.y;
    }

    @Override
    public float getX2() {
        // Clamped at zero, so a box no wider than the grid line keeps X2 equal to X1; width 20 at
        // X1 45 gives X2 64.
        return getX1() + Math.max(0, bounds.width - GRID_LINE);
    }

    @Override
    public float getY2() {
        return getY1() + Math.max(0, bounds.height - GRID_LINE);
    }

    @Override
    public void setStyle(Style style) {
        this.style = style;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public void setStyleKey(String styleKey) {
        this.styleKey = styleKey;
    }

    @Override
    public void setBackGround(Color color) {
        this.backGround = color;
    }

    @Override
    public Color getBackGround() {
        return backGround;
    }

    @Override
    public void setLayer(int layer) {
        this.layer = layer;
    }

    @Override
    public int getLayer() {
        return layer;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * The attributes the page cache reads back (XlsNodeContainer.parseCommon).
     */
    protected Element commonXml() {
        Element common = new Element("common");
        // Written straight from the bounds, without the clamp that getX2 and getY2 apply.
        common.setAttribute("cell.width", String.valueOf(bounds.width - GRID_LINE));
        common.setAttribute("cell.height", String.valueOf(bounds.height - GRID_LINE));
        common.setAttribute("layer", String.valueOf(layer));
        // The stylecode attribute is left out entirely when no style key was set.
        if (styleKey != null) {
            common.setAttribute("stylecode", styleKey);
        }
        // Location is the offset within the parent, not the paper position returned by getX1 and
        // getY1.
        common.addContent(new Element("location").setText(bounds.x + "," + bounds.y));
        return common;
    }
}
