/*
 * Lays out a layout grid widget as a Canvas cell by cell, like the data grid exporter but without
 * detail merging, sink offsets or hide checks. Each non-null cell in a printable column has its
 * row, column and grid styles merged by dealStyle. It is then exported as a nested container if it
 * has children, or as text otherwise, and placed at running X/Y offsets. Finally the canvas is
 * sized to the totals.
 */
package kd.bos.print.core.execute.exporter.impl;

import kd.bos.print.core.model.ui.component.Canvas;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.ctrl.print.util.KDPrinterUtils;
import kd.bos.print.core.execute.exporter.AR1PNode_W2V;
import kd.bos.print.core.model.ui.component.R1PLabelCell;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGridCell;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGridColumn;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGridRow;

public class R1PLayoutGrid_W2V extends AR1PNode_W2V {
    @Override
    protected IPainter createViewt(IPrintWidget node) {
        return new Canvas();
    }

    @Override
    protected void exportSpecial(IPrintWidget widget, IPainter view) {
        // Helpers are reused across cells, each setNode replacing the previous node; only the
        // container helper gets the exporter, for child widgets.
        StringNode_W2V cell_string_W2V = new StringNode_W2V();
        ContainerNode_W2V cell_container_W2V = new ContainerNode_W2V();
        cell_container_W2V.setExporter(getExporter());

        PWLayoutGrid layoutGrid = (PWLayoutGrid) widget;

        Canvas canvas = (Canvas) view;

        int addedX = 0;
        int addedY = 0;
        for (int r = 0, rc = layoutGrid.getOutputRows().size(); r < rc; r++) {
            PWLayoutGridRow row = layoutGrid.getOutputRows().get(r);
            addedX = 0;
            for (int c = 0, cc = layoutGrid.getOutputColumns().size(); c < cc; c++) {
                PWLayoutGridColumn col = layoutGrid.getOutputColumns().get(c);
                PWLayoutGridCell cell = row.getCell(c);

                // No hide check is made here; a null cell or a non-printable column draws nothing,
                // and only printable columns advance X.
                if (cell != null && col.isPrintable()) {//判断该列是否需要进行打印
                    // 对各个Cell的StyleAccess处理。
                    dealStyle(layoutGrid, row, col, cell, r, c);

                    IPainter cellView = null;
                    if (cell.hasChildren()) {
                        cell_container_W2V.setNode(cell);
                        cellView = cell_container_W2V.exporting();
                    } else {
                        cell_string_W2V.setNode(cell);
                        cellView = cell_string_W2V.exporting();

                        // currencyColumn defaults to true when the cell does not set it.
                        if (cellView instanceof R1PLabelCell) {
                            ((R1PLabelCell) cellView).setCurrencyColumnSupport(
                                    cell.getExtProps().getBoolean("currencyColumn", true));
                        }
                    }
                    // Placed at the running offsets, converted to print points with
                    // lomToPrintPoint.
                    cellView.setPainterLocation(
                            (float) KDPrinterUtils.lomToPrintPoint(addedX),
                            (float) KDPrinterUtils.lomToPrintPoint(addedY));
                    canvas.addPainter(cellView);
                }
                if (col.isPrintable()) {//“打印设计”中的列隐藏是不执行addWidth的
                    addedX += col.getWidth();
                }
            }
            // Row height is added for every row, even one with no printed cells, so empty rows
            // still take vertical space.
            addedY += row.getHeight();
        }
        // The size adds the same 1.0 margin that widget bounds get.
        canvas.setPainterSize(
                (float) KDPrinterUtils.lomToPrintPoint(addedX) + 1.0F,
                (float) KDPrinterUtils.lomToPrintPoint(addedY) + 1.0F);
    }

    /**
     * Same border-tag choice as the data grid. Last in row means no later printable column holds a
     * non-null cell in this row. Last in column means no later row holds a non-null cell in this
     * column. Index 0 marks the first row or column regardless of printability, and the grid style
     * receives both tags ORed.
     */
    private static void dealStyle(PWLayoutGrid layoutGrid, PWLayoutGridRow currentRow, PWLayoutGridColumn currentCol, PWLayoutGridCell currentCell, int rn, int cn) {
        //1. 横向Cell处理
        //Define rowBorderTag
        boolean isLastAtRow = true;
        for (int j = cn + 1, c = layoutGrid.getOutputColumns().size(); j < c; j++) {
            //检查该行中当前列的后续列中有无可输出的Cell
            if (currentRow.getCell(j) != null && layoutGrid.getOutputColumn(j).isPrintable()) {
                //发现后续可输出的Cell，说明当前Cell不是改行中最后可输出的单元格
                isLastAtRow = false;
                break;
            }
        }
        int rowBorderTag;
        if (cn == 0) {
            rowBorderTag = isLastAtRow ? 4369 : 4881;
        } else {
            rowBorderTag = isLastAtRow ? 12561 : 13073;
        }
        //2. 纵向Cell处理
        //Define colBorderTag
        boolean isLastAtCol = true;
        for (int j = rn + 1, c = layoutGrid.getOutputRows().size(); j < c; j++) {
            //检查该列中当前行的后续行中有无可输出的Cell
            if (layoutGrid.getOutputRow(j).getCell(cn) != null) {
                //发现后续可输出的Cell，说明当前Cell不是该列中最后可输出的单元格
                isLastAtCol = false;
                break;
            }
        }
        int colBorderTag;
        if (rn == 0) {
            colBorderTag = isLastAtCol ? 4369 : 4371;
        } else {
            colBorderTag = isLastAtCol ? 4401 : 4403;
        }

        //3. 合并各个StyleAccess
        StyleAccess styleAccess = currentCell.getStyleAccess();
        styleAccess.merge(currentRow.getStyleAccess(), rowBorderTag); //合并Row中Cell的StyleAccess
        styleAccess.merge(currentCol.getStyleAccess(), colBorderTag); //合并Col中Cell的StyleAccess
        styleAccess.merge(layoutGrid.getStyleAccess(), colBorderTag | rowBorderTag); //合并Grid中所有Cell的StyleAccess
    }
}
