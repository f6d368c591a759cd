/*
 * Layout grid column that adds nothing to the abstract column.
 */
package kd.bos.print.core.model.designer.grid.layoutgrid;

import kd.bos.print.core.model.designer.grid.AbstractColumn;

public class LayoutGridColumn extends AbstractColumn {
    public LayoutGridColumn() {
    }
}
