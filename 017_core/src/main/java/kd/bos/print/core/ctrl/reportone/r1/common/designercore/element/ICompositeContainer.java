package kd.bos.print.core.ctrl.reportone.r1.common.designercore.element;

import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * An object whose sub elements hold children of their own, as grid cells do.
 */
public interface ICompositeContainer extends ICompositeObject {
    IContainer[] getSubContainers();

    void addChild(IContainer subElement, IReportObject child);

    void removeChild(IContainer subElement, IReportObject child);

    void layoutAllSubContainer();
}
