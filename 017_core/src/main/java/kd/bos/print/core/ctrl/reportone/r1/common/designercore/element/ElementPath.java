package kd.bos.print.core.ctrl.reportone.r1.common.designercore.element;

import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * Where an object sits: the report object that holds it and, inside that, the sub container (a
 * grid cell) it was added to.
 */
public class ElementPath {
    private final IReportObject owner;
    private final IContainer subContainer;

    public ElementPath(IReportObject owner, IContainer subContainer) {
        this.owner = owner;
        this.subContainer = subContainer;
    }

    public IReportObject getOwner() {
        return owner;
    }

    public IContainer getSubContainer() {
        return subContainer;
    }
}
