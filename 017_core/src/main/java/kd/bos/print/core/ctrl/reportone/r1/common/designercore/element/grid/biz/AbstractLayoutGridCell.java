/*
 * Lets a layout grid cell hold report objects in a list created on first use. The cell accepts a
 * child at any point, ignores the layout parameter, reports an empty inset rectangle and does
 * nothing on layout.
 */
package kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.biz;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.AbstractCell;

/**
 * A layout grid cell; it may hold other report objects.
 */
public abstract class AbstractLayoutGridCell extends AbstractCell implements IContainer {
    private List<IReportObject> children;

    @Override
    public void addChild(IReportObject child, String layoutParm) {
        getChildren().add(child);
    }

    @Override
    public void removeChild(IReportObject child) {
        getChildren().remove(child);
    }

    @Override
    public List getChildren() {
        // Created lazily, so getChildren never returns null; getChildrenCount reports 0 without
        // creating the list.
        if (children == null) {
            children = new ArrayList<>();
        }
        return children;
    }

    @Override
    public int getChildrenCount() {
        return children == null ? 0 : children.size();
    }

    @Override
    public boolean isCanAddChild(Point ptAtThis) {
        return true;
    }

    @Override
    public Rectangle getInsetRect(String layoutParm) {
        // An empty rectangle at 0,0, so ContainerUtil.getPointAtPage adds no extra offset for the
        // cell itself.
        return new Rectangle();
    }

    @Override
    public String getLayoutParm(Point ptAtThis) {
        return null;
    }

    @Override
    public void layout() {
    }
}
