/*
 * Base for designed pages. Children are kept in one list in the order added, and each added child
 * gets a parent path with this page as owner and no sub container; removal clears that path. Named
 * extension properties live in a map. The page lays nothing out, accepts a child anywhere and
 * offers its full width and height as the inset area.
 */
package kd.bos.print.core.ctrl.reportone.r1.common.designercore.model;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.ElementPath;
import kd.bos.print.core.model.designer.IR1Page;
import kd.bos.print.core.model.designer.common.AbstractReportObject;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * A designed page: the objects placed on it, in the order added.
 */
public abstract class AbstractR1Page extends AbstractReportObject implements IR1Page {
    private final List<IReportObject> children = new ArrayList<>();
    private final Map<String, Object> extProperties = new HashMap<>();

    public abstract String getIdPrefix();

    public abstract String getTypePrompt();

    @Override
    public void addChild(IReportObject child, String layoutParm) {
        children.add(child);
        // With no sub container, getPointAtPage offsets the child only by the page's own position.
        child.setParent(new ElementPath(this, null));
    }

    @Override
    public void removeChild(IReportObject child) {
        // ArrayList.remove drops only the first equal entry, so a child added twice stays in the
        // list once.
        children.remove(child);
        child.setParent(null);
    }

    @Override
    public List getChildren() {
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
        return new Rectangle(0, 0, getWidth(), getHeight());
    }

    @Override
    public String getLayoutParm(Point ptAtThis) {
        return null;
    }

    @Override
    public void layout() {
    }

    @Override
    public void setExtendProperty(String key, Object value) {
        extProperties.put(key, value);
    }

    @Override
    public Object getExtendProperty(String key) {
        return extProperties.get(key);
    }
}
