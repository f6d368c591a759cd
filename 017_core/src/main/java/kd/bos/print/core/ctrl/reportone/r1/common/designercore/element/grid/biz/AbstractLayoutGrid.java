/*
 * Makes each cell of a layout grid a sub container. getSubContainers lists the cells, and addChild
 * stores a child in a cell and points the child's parent path at this grid and that cell.
 * layoutAllSubContainer lays out each cell in turn.
 */
package kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.biz;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.ElementPath;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.ICompositeContainer;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.AbstractGrid;

/**
 * A designed layout grid: fixed rows, cells bound field by field; its cells hold the controls
 * placed in them.
 */
public abstract class AbstractLayoutGrid extends AbstractGrid implements ICompositeContainer {

    @Override
    public IContainer[] getSubContainers() {
        // toArray into an IContainer array throws ArrayStoreException if any cell does not
        // implement IContainer.
        return getCellsList().toArray(new IContainer[0]);
    }

    @Override
    public void addChild(IContainer subElement, IReportObject child) {
        subElement.addChild(child, null);
        child.setParent(new ElementPath(this, subElement));
    }

    @Override
    public void removeChild(IContainer subElement, IReportObject child) {
        subElement.removeChild(child);
    }

    @Override
    public void layoutAllSubContainer() {
        for (IContainer cell : getSubContainers()) {
            cell.layout();
        }
    }
}
