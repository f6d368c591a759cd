/*
 * Reads a layout grid by relying entirely on the shared grid parsing. It only creates a LayoutGrid
 * and returns the parsed result typed as one.
 */
package kd.bos.print.service.transform.grid;

import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGrid;
import kd.bos.print.service.transform.ControlDto;

public class LayoutGridReader extends AbstractGridReader {

    @Override
    public IReportObject createObject() {
        return new LayoutGrid();
    }


    @Override
    public IReportObject parseObject(ControlDto controlDto) {

        LayoutGrid grid = (LayoutGrid) super.parseObject(controlDto);
        return grid;
    }

}
