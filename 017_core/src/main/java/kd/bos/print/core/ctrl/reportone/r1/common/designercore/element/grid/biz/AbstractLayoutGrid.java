package kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.biz;

import kd.bos.print.core.model.designer.grid.AbstractGrid;

/**
 * A designed layout grid: fixed rows, cells bound field by field.
 */
public abstract class AbstractLayoutGrid extends AbstractGrid {
}
