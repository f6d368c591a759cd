/*
 * Extends a designed element with placement. It covers position and size in lom, the page to print
 * at, fill and resize flags, lock, print and disabled flags, a hit test, the rectangle on the page
 * and a parent path. Containers such as the header and footer band set the parent when they take a
 * child.
 */
package kd.bos.print.core.model.designer.common;

import java.awt.Point;
import java.awt.Rectangle;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.ElementPath;

/**
 * A designed object placed on a page or in a container; positions and sizes in lom (0.1 mm).
 */
public interface IReportObject extends IElement {
    /**
     * The kind string, for example "Barcode", "Header" or "Footer".
     */
    String getType();

    int getXLom();

    void setXLom(int x);

    int getYLom();

    void setYLom(int y);

    int getWidthLom();

    void setWidthLom(int width);

    int getHeightLom();

    void setHeightLom(int height);

    String getPrintAtPage();

    void setPrintAtPage(String printAtPage);

    boolean isHorizontalFill();

    void setHorizontalFill(boolean value);

    boolean isVerticalFill();

    void setVerticalFill(boolean value);

    boolean isHorizontalResizable();

    boolean isVerticalResizable();

    boolean isLocked();

    void setLocked(boolean locked);

    boolean isPointInside(Point ptAtPage, int ext);

    Rectangle getRectAtPage();

    void setPrint(boolean value);

    boolean isPrint();

    void setDisabled(boolean value);

    boolean isDisabled();

    void afterAdjusted();

    /**
     * For a child of a header or footer band, this is the path that band built in addChild.
     */
    ElementPath getParent();

    void setParent(ElementPath parent);
}
