/*
 * Converts a designer LayoutGrid into a PWLayoutGrid print widget. importSpecial copies the border
 * type, adds one widget column per design column, then adds one row per design row, all of row
 * type 1, and fills their cells through importCell. After all rows exist, the design's merge
 * blocks are copied to the widget and each covered cell is marked: the top-left one as Merged
 * holding the block, the rest as BeMerged. There are no statistic cells here; a leaf cell is
 * either a bound field or literal text.
 */
package kd.bos.print.core.execute.importer.impl;

import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.execute.importer.AR1PNode_D2W;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.AbstractColumn;
import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGrid;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGridCell;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.MergeType;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueText;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGridCell;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGridColumn;

public class R1PLayoutGrid_D2W extends AR1PNode_D2W {
    @Override
    protected IPrintWidget createWidget(IReportObject node) {
        return new PWLayoutGrid();
    }

    @Override
    protected void importSpecial(IReportObject design, IPrintWidget widget) {
        LayoutGrid designGrid = (LayoutGrid) design;
        PWLayoutGrid widgetGrid = (PWLayoutGrid) widget;
        widgetGrid.setGridBorderType(designGrid.getBorderType());

        int lc = designGrid.getColumnsCount();
        for (int j = 0; j < lc; j++) {
            AbstractColumn designCol = designGrid.getColumn(j);
            PWLayoutGridColumn widgetCol = widgetGrid.addColumn();
            importElementCommon(designCol, widgetCol);
            widgetCol.setWidth(designCol.getWidthLom());
        }

        int rc = designGrid.getRowsCount();
        for (int i = 0; i < rc; i++) {
            AbstractRow designRow = designGrid.getRow(i);
            // Every layout row is created with the same type code 1, whatever kind of design row
            // it came from.
            AbstractPWGridRow widgetRow = widgetGrid.addRow(1);
            importElementCommon(designRow, widgetRow);
            widgetRow.setHeight(designRow.getHeightLom());
            // Height adjustment is reset before the cells are imported, so it ends true only when
            // some cell in the row has adjust height set. Swapping these two calls would discard
            // what the cells set.
            widgetRow.setAdjustHeight(false);
            importCell(designRow, widgetRow);
        }

        // Cells are looked up by row and column index, so this step has to follow the row loop
        // above.
        Map<String, MergeBlock> mergeBlocks = widgetGrid.getMergeBlocks();
        mergeBlocks.putAll(designGrid.getMergeBlocks());
        for (Map.Entry<String, MergeBlock> entry : mergeBlocks.entrySet()) {
            MergeBlock block = entry.getValue();
            int columnStart = block.getLeft();
            int colunmEnd = block.getRight();
            int rowStart = block.getTop();
            int rowEnd = block.getBottom();
            for (int rowIndex = rowStart; rowIndex <= rowEnd; rowIndex++) {
                for (int colIndex = columnStart; colIndex <= colunmEnd; colIndex++) {
                    PWLayoutGridCell cell = widgetGrid.getRow(rowIndex).getCell(colIndex);
                    if (rowIndex == rowStart && colIndex == columnStart) {
                        cell.setMergeType(MergeType.Merged);
                        cell.setMergeBlock(block);
                    } else {
                        cell.setMergeType(MergeType.BeMerged);
                    }
                }
            }
        }
    }

    /**
     * Each design cell is cast to LayoutGridCell and paired by index with a cell of the widget
     * row. Text formatting comes from R1PText_D2W.dTextProp2W.
     */
    private void importCell(AbstractRow designRow, AbstractPWGridRow widgetRow) {
        int lc = designRow.getCellCount();
        for (int j = 0; j < lc; j++) {
            LayoutGridCell designCell = (LayoutGridCell) designRow.getCell(j);
            AbstractPWGridCell widgetCell = widgetRow.getCell(j);
            importElementCommon(designCell, widgetCell);
            String ds = designCell.getDatasource();
            widgetCell.setDatasource(ds);
            widgetCell.setBindField(designCell.getBindField());
            R1PText_D2W.dTextProp2W(widgetCell, designCell);
            if (widgetCell.isAdjustHeight()) {
                widgetRow.setAdjustHeight(Boolean.TRUE);
            }
            // A cell with children has them imported and gets no cell value. Otherwise, a
            // non-blank datasource makes the bind field a data field, and a blank or null
            // datasource makes it literal text.
            if (designCell.getChildren() != null && designCell.getChildren().size() > 0) {
                importChildren(designCell, widgetCell);
            } else {
                String datasource = designCell.getDatasource();
                widgetCell.setDatasource(datasource);
                if (StringUtils.isNotBlank(datasource)) {
                    widgetCell.setCellValue(new CellValueField(designCell.getBindField()));
                } else {
                    widgetCell.setCellValue(new CellValueText(designCell.getBindField()));
                }
            }
        }
    }
}
