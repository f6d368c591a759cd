package kd.bos.print.core.ctrl.reportone.r1.common.designercore.util;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Iterator;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.ElementPath;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * Geometry of objects inside containers.
 */
public class ContainerUtil {

    /**
     * The object's top left corner on its page, in pixels: its own position plus that of every
     * container above it.
     */
    public static Point getPointAtPage(IReportObject ro) {
        Point pt = new Point(Util.lom2Pixel(ro.getXLom()), Util.lom2Pixel(ro.getYLom()));
        ElementPath parent = ro.getParent();
        if (parent != null && parent.getOwner() != null) {
            Point base = getPointAtPage(parent.getOwner());
            pt.translate(base.x, base.y);
            if (parent.getSubContainer() != null) {
                Rectangle inset = parent.getSubContainer().getInsetRect(null);
                pt.translate(inset.x, inset.y);
            }
        }
        return pt;
    }

    /**
     * The lowest bottom edge of the children, in lom; 0 without children.
     */
    public static int searchChildrenMaxBottom(IContainer container) {
        int max = 0;
        for (Iterator it = container.getChildren().iterator(); it.hasNext();) {
            IReportObject ro = (IReportObject) it.next();
            max = Math.max(max, ro.getYLom() + ro.getHeightLom());
        }
        return max;
    }

    public static int searchChildrenMaxRight(IContainer container) {
        int max = 0;
        for (Iterator it = container.getChildren().iterator(); it.hasNext();) {
            IReportObject ro = (IReportObject) it.next();
            max = Math.max(max, ro.getXLom() + ro.getWidthLom());
        }
        return max;
    }
}
