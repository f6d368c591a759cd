/*
 * Keeps a page band of report objects in insertion order. The type string is fixed at
 * construction; the two constants are the expected values, but any string is accepted. Adding a
 * child also sets that child's parent to a path that starts at this band. The band accepts a child
 * at any point, ignores layout parameters, reports its own full size as the inset area and does
 * nothing on layout.
 */
package kd.bos.print.core.model.designer;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.ElementPath;
import kd.bos.print.core.model.designer.common.AbstractReportObject;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * A page header ("Header") or footer ("Footer"): a band printed on every page, holding objects
 * placed within it.
 */
public class HeaderFooterObject extends AbstractReportObject implements IContainer {
    /**
     * Used as getType's value, so the band's kind is read from its type string.
     */
    public static final String TYPE_HEADER = "Header";
    public static final String TYPE_FOOTER = "Footer";

    private final String type;
    private final List<IReportObject> children = new ArrayList<>();

    public HeaderFooterObject(String type) {
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void addChild(IReportObject child, String layoutParm) {
        // A child added twice appears twice in the list; removeChild then removes only the first
        // occurrence.
        children.add(child);
        // The parent is set after the add, so a child can only reach this band through the path
        // built here. Children added straight into the list from getChildren skip this step.
        child.setParent(new ElementPath(this, null));
    }

    @Override
    public void removeChild(IReportObject child) {
        children.remove(child);
    }

    @Override
    public List getChildren() {
        // Returns the live list, not a copy.
        return children;
    }

    @Override
    public int getChildrenCount() {
        return children.size();
    }

    @Override
    public boolean isCanAddChild(Point ptAtThis) {
        return true;
    }

    @Override
    public Rectangle getInsetRect(String layoutParm) {
        // Starts at (0, 0), so the rectangle is in the band's own coordinates rather than the
        // page's.
        return new Rectangle(0, 0, getWidth(), getHeight());
    }

    @Override
    public String getLayoutParm(Point ptAtThis) {
        return null;
    }

    @Override
    public void layout() {
    }
}
