/*
 * Converts a designer DataGrid into a PWDataGrid print widget. importSpecial copies the grid-level
 * flags, adds one widget column per design column, then adds one typed widget row per design row
 * and fills that row's cells through importCell. Once all rows exist, the design's merge blocks
 * are copied into the widget, and each cell they cover is marked either as the anchor of its block
 * or as merged over. importCell decides what kind of value each cell holds, and loadStatType turns
 * a statistic name into the numeric code stored on a CellValueStat.
 */
package kd.bos.print.core.execute.importer.impl;

import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.execute.importer.AR1PNode_D2W;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.AbstractColumn;
import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.designer.grid.datagrid.DataGrid;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridCell;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridDetailRow;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridExtendRow;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridNormalRow;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.grid.MergeType;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGridCell;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGridColumn;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueText;

public class R1PDataGrid_D2W extends AR1PNode_D2W {
    /**
     * Statistic names that loadStatType matches without regard to case; importCell also compares
     * STAT_PAGE_SUM exactly.
     */
    private static final String STAT_SUM = "sum";
    private static final String STAT_PAGE_SUM = "pageSum";
    private static final String STAT_AVG = "avg";
    private static final String STAT_MAX = "max";
    private static final String STAT_MIN = "min";
    private static final String STAT_COUNT = "count";

    private static Log log = LogFactory.getLog(R1PDataGrid_D2W.class);

    @Override
    protected IPrintWidget createWidget(IReportObject node) {
        return new PWDataGrid();
    }

    @Override
    protected void importSpecial(IReportObject design, IPrintWidget widget) {
        DataGrid designGrid = (DataGrid) design;
        PWDataGrid widgetGrid = (PWDataGrid) widget;
        widgetGrid.setDatasource(designGrid.getDatasource());
        widgetGrid.setFixedRowAtPage(designGrid.isFixedRowAtPage());
        widgetGrid.setFixedRowCount(designGrid.getFixedRowCount());
        // The widget's title-row-every-page flag comes from the design's normal-row-every-page
        // setting, and the row loop below reads it back for each title row.
        widgetGrid.setTitleRowEveryPage(designGrid.isNormalRowEveryPage());
        widgetGrid.setNotBlankRow(designGrid.isNotBlankRow());
        widgetGrid.setGridBorderType(designGrid.getBorderType());

        // All columns are added before any row, in the same index order as the design.
        int lc = designGrid.getColumnsCount();
        for (int j = 0; j < lc; j++) {
            AbstractColumn designCol = designGrid.getColumn(j);
            PWDataGridColumn widgetCol = widgetGrid.addColumn();
            importElementCommon(designCol, widgetCol);
            widgetCol.setWidth(designCol.getWidthLom());
        }

        int rc = designGrid.getRowsCount();
        for (int i = 0; i < rc; i++) {
            AbstractRow designRow = designGrid.getRow(i);
            AbstractPWDataGridRow widgetRow;
            // row types: 1 title, 2 detail, 3 stat, 4 other, 5 extend
            if (designRow instanceof DataGridNormalRow) {
                // A normal row becomes a stat row (type 3) when flagged. Otherwise it becomes a
                // title row, which repeats on every page only when the grid-level flag set above
                // is true.
                boolean isStatRow = ((DataGridNormalRow) designRow).isStatRow();
                if (isStatRow) {
                    widgetRow = widgetGrid.addRow(3);
                } else {
                    widgetRow = widgetGrid.addRow(1);
                    widgetRow.setDisplayEveryPage(widgetGrid.isTitleRowEveryPage());
                }
            } else if (designRow instanceof DataGridDetailRow) {
                widgetRow = widgetGrid.addRow(2);
            } else if (designRow instanceof DataGridExtendRow) {
                widgetRow = widgetGrid.addRow(5);
            } else {
                widgetRow = widgetGrid.addRow(4);
            }
            importElementCommon(designRow, widgetRow);
            widgetRow.setHeight(designRow.getHeightLom());

            // Grid-wide auto height turns height adjustment on for every row. Without it, a single
            // cell in importCell can still turn it on for its row. Neither path ever sets it back
            // to false.
            if (designGrid.isAutoAdjustHeight()) {
                widgetRow.setAdjustHeight(Boolean.TRUE);
            }
            importCell(designRow, widgetRow);
        }

        // Cells are fetched by row and column index, so the merge marking has to run after the row
        // loop has built every row.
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
                    PWDataGridCell cell = widgetGrid.getRow(rowIndex).getCell(colIndex);
                    // The top-left cell holds the block and is Merged, and every other cell in it
                    // is BeMerged. For left 0, right 1, top 2, bottom 3, cell (2,0) is Merged, and
                    // (2,1), (3,0) and (3,1) are BeMerged.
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
     * Pairs the design cells of one row, each of which must be a DataGridCell, with the widget
     * row's cells by index. Text formatting is copied through R1PText_D2W.dTextProp2W. A cell with
     * adjust height set turns height adjustment on for its whole row.
     */
    private void importCell(AbstractRow designRow, AbstractPWDataGridRow widgetRow) {
        int lc = designRow.getCellCount();
        for (int j = 0; j < lc; j++) {

            DataGridCell designCell = (DataGridCell) designRow.getCell(j);
            PWDataGridCell widgetCell = widgetRow.getCell(j);

            String statType = designCell.getStatType();
            importElementCommon(designCell, widgetCell);
            String ds = designCell.getDatasource();
            widgetCell.setDatasource(ds);
            widgetCell.setBindField(designCell.getBindField());
            R1PText_D2W.dTextProp2W(widgetCell, designCell);
            if (widgetCell.isAdjustHeight()) {
                widgetRow.setAdjustHeight(Boolean.TRUE);
            }

            // A cell with children has them imported and gets no cell value. A leaf cell with a
            // non-blank datasource gets a statistic value if it has a stat type, and a field value
            // if it does not. With a blank or null datasource, the bind field is used as literal
            // text. For example, datasource "ds" with stat type "avg" yields a CellValueStat of
            // type 2.
            if (designCell.getChildren() != null && designCell.getChildren().size() > 0) {
                importChildren(designCell, widgetCell);
            } else {
                String datasource = designCell.getDatasource();
                widgetCell.setDatasource(datasource);
                if (StringUtils.isNotBlank(datasource)) {
                    if (StringUtils.isNotBlank(statType)) {
                        CellValueStat cellValue = new CellValueStat(designCell.getBindField());
                        cellValue.setStatType(loadStatType(statType));
                        widgetCell.setCellValue(cellValue);
                        // A page-sum statistic makes its row display on every page; this
                        // comparison is case-sensitive.
                        if (StringUtils.equals(statType, STAT_PAGE_SUM)) {
                            widgetRow.setDisplayEveryPage(Boolean.TRUE);
                        }
                    } else {
                        widgetCell.setCellValue(new CellValueField(designCell.getBindField()));
                    }

                } else {
                    widgetCell.setCellValue(new CellValueText(designCell.getBindField()));
                }
            }
        }
    }

    /**
     * 加载统计类型
     */
    private static int loadStatType(String statType) {
        // Maps each name regardless of case: sum 1, avg 2, max 3, min 4, count 5, pageSum 6. Any
        // other name returns 0.
        if (StringUtil.equalsIgnoreCase(STAT_SUM, statType)) {
            return 1;
        } else if (StringUtil.equalsIgnoreCase(STAT_PAGE_SUM, statType)) {
            return 6;
        } else if (StringUtil.equalsIgnoreCase(STAT_AVG, statType)) {
            return 2;
        } else if (StringUtil.equalsIgnoreCase(STAT_MAX, statType)) {
            return 3;
        } else if (StringUtil.equalsIgnoreCase(STAT_MIN, statType)) {
            return 4;
        } else if (StringUtil.equalsIgnoreCase(STAT_COUNT, statType)) {
            return 5;
        }
        return 0;
    }
}
