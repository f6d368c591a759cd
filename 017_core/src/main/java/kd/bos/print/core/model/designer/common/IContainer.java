package kd.bos.print.core.model.designer.common;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

/**
 * An element that holds other report objects (a page, a grid cell).
 */
public interface IContainer {
    void addChild(IReportObject child, String layoutParm);

    default void addChild(IReportObject child) {
        addChild(child, null);
    }

    void removeChild(IReportObject child);

    List getChildren();

    int getChildrenCount();

    boolean isCanAddChild(Point ptAtThis);

    Rectangle getInsetRect(String layoutParm);

    String getLayoutParm(Point ptAtThis);

    void layout();
}
