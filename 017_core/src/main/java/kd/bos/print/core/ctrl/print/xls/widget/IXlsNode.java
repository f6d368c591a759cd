package kd.bos.print.core.ctrl.print.xls.widget;

import java.awt.Color;

import kd.bos.print.core.ctrl.kdf.util.style.Style;

import org.jdom.Element;

/**
 * A painter turned into spreadsheet terms: a box on its paper with a style, taking the cells
 * between its edges. Bounds are in print points relative to the parent; the edges are on the
 * paper.
 */
public interface IXlsNode {
    void setParent(IXlsNode parent);

    IXlsNode getParent();

    void setBounds(float x, float y, float width, float height);

    float getX1();

    float getY1();

    float getX2();

    float getY2();

    void setStyle(Style style);

    Style getStyle();

    void setStyleKey(String styleKey);

    void setBackGround(Color color);

    Color getBackGround();

    void setLayer(int layer);

    int getLayer();

    void setId(String id);

    /**
     * Takes a translated child.
     */
    void addNode(IXlsNode node);

    Element toXml();
}
