/*
 * Lays out a data grid widget as a Canvas of cell painters. exportSpecial first finds the first
 * detail row. For each column flagged to merge details, it calls mergeCell, which stretches runs
 * of equal text vertically, hides the absorbed cells and sums the listed decimal columns into each
 * run's first row. It then walks every output row and column, merges styles into each visible cell
 * through dealStyle, exports the cell as text or as a nested container, and places it at running
 * X/Y offsets. Merging changes hide flags and heights, so it must finish before layout reads them.
 */
package kd.bos.print.core.execute.exporter.impl;

import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.model.ui.component.Canvas;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.ctrl.print.util.KDPrinterUtils;
import kd.bos.print.core.execute.exporter.AR1PNode_W2V;
import kd.bos.print.core.model.ui.component.R1PLabelCell;
import kd.bos.print.core.model.widget.AbstractPrintWidgetText;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGridCell;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGridColumn;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;

import java.awt.Rectangle;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.util.StringUtils;

public class R1PDataGrid_W2V extends AR1PNode_W2V {
    protected IPainter createViewt(IPrintWidget node) {
        return new Canvas();
    }

    protected void exportSpecial(IPrintWidget widget, IPainter view) {
        // Both helper exporters are reused for every cell, each setNode replacing the last; only
        // the container helper gets the exporter, since it exports the cell's child widgets.
        StringNode_W2V cell_string_W2V = new StringNode_W2V();
        ContainerNode_W2V cell_container_W2V = new ContainerNode_W2V();
        cell_container_W2V.setExporter(getExporter());

        PWDataGrid dataGrid = (PWDataGrid) widget;
        // Vertical offset from the grid's ext props; -1 when absent disables it. It is applied
        // once, at the first row flagged sinkToBottom, and then reset. With 200, that row and
        // every row after it move down 200 units, and later flagged rows add nothing.
        int sink = dataGrid.getExtProps().getInt("sinkToBottom", -1);

        //获取DataGrid中的第一行预设指定细节行
        AbstractPWDataGridRow firstDetailRow = null;
        // Index just after the first detail row, where merge scanning starts. With no detail row,
        // firstDetailRow stays null and each mergeCell call returns at once.
        int startRowIdx = 0;
        for (int r = 0; r < dataGrid.getOutputRows().size(); r++) {
            AbstractPWDataGridRow fr = dataGrid.getOutputRows().get(r);
            if (fr instanceof PWDetailRow) {
                firstDetailRow = fr;
                startRowIdx = r + 1;
                break;
            }
        }
        //打印明细合并（多行）
        List optCols = dataGrid.getOutputColumns();
        // For each merge column, sumIdxList collects the indexes of the other output columns whose
        // ids appear in its sum keys. The self check ignores case, but contains() compares ids as
        // stored.
        for (int c = 0; c < optCols.size(); c++) {
            PWDataGridColumn col = (PWDataGridColumn) optCols.get(c);
            if (col.isMergeDetailCol()) {
                List<Integer> sumIdxList = new ArrayList<>();
                //获取需要进行汇总处理的列
                if (null != col.getSumColKeys() && !col.getSumColKeys().isEmpty()) {
                    for (int i = 0; i < optCols.size(); i++) {
                        PWDataGridColumn match = (PWDataGridColumn) optCols.get(i);
                        if (!col.getId().equalsIgnoreCase(match.getId())) {
                            if (col.getSumColKeys().contains(match.getId())) {
                                sumIdxList.add(i);
                            }
                        }
                    }
                }

                mergeCell(firstDetailRow, dataGrid.getOutputRows(), startRowIdx, c, sumIdxList);
            }
        }


        Canvas canvas = (Canvas) view;

        int addedX = 0;
        int addedY = 0;
        for (int r = 0, rc = dataGrid.getOutputRows().size(); r < rc; r++) {
            AbstractPWDataGridRow row = dataGrid.getOutputRows().get(r);
            if (sink > 0) {
                if (row.getExtProps().getBoolean("sinkToBottom", false)) {
                    addedY += sink;
                    sink = -1;
                }
            }

            // X restarts on each row; after the loops, addedX holds one row's printable width,
            // which depends only on the columns.
            addedX = 0;
            for (int c = 0, cc = dataGrid.getOutputColumns().size(); c < cc; c++) {
                PWDataGridColumn col = dataGrid.getOutputColumns().get(c);
                PWDataGridCell cell = row.getCell(c);

                // Null cells and cells hidden by mergeCell draw nothing, but their column width
                // still advances X, keeping later cells aligned; a non-printable column neither
                // draws nor advances.
                if (cell != null && !cell.isHide() && col.isPrintable()) {
                    // 对各个Cell的StyleAccess处理。
                    dealStyle(dataGrid, row, col, cell, r, c);

                    //不考虑ColSpan直接输出
                    IPainter cellView;
                    // Cells with children export as nested canvases; plain cells go through the
                    // string exporter, and currencyColumn defaults to true when the cell lacks it.
                    if (cell.hasChildren()) {
                        cell_container_W2V.setNode(cell);
                        cellView = cell_container_W2V.exporting();
                    } else {
                        cell_string_W2V.setNode(cell);
                        cellView = cell_string_W2V.exporting();

                        if (cellView instanceof R1PLabelCell) {
                            ((R1PLabelCell) cellView).setCurrencyColumnSupport(
                                    cell.getExtProps().getBoolean("currencyColumn", true));
                        }
                    }

                    // Position comes from the running offsets, converted with lomToPrintPoint like
                    // the bounds.
                    cellView.setPainterLocation(
                            (float) KDPrinterUtils.lomToPrintPoint(addedX),
                            (float) KDPrinterUtils.lomToPrintPoint(addedY));

                    canvas.addPainter(cellView);
                }
                if (col.isPrintable()) {//“打印设计”中的列隐藏是不执行addWidth的
                    addedX += col.getWidth();
                }
            }

            // Row height is added even when every cell in the row is hidden, so a merged run keeps
            // its space and the stretched anchor cell covers those rows.
            addedY += row.getHeight();
        }

        // The canvas size gets the same 1.0 margin as widget bounds.
        canvas.setPainterSize(
                (float) KDPrinterUtils.lomToPrintPoint(addedX) + 1.0F,
                (float) KDPrinterUtils.lomToPrintPoint(addedY) + 1.0F);
    }


    /**
     * 明细合并（纵向）
     *
     * @param currentRow   当前展示行前行
     * @param outputRows   所有输出行
     * @param startRowIdx  开始遍历出细节行
     * @param mergeColIdx  开始合并的列
     * @param sumIdxs      需要汇总的列下标
     */
    private void mergeCell(AbstractPWDataGridRow currentRow, List<AbstractPWDataGridRow> outputRows, int startRowIdx, int mergeColIdx, List<Integer> sumIdxs) {
        // Recursive pass over one merge column. The anchor row's cell text is compared, ignoring
        // case, with the same column in the following detail rows. Each equal cell is hidden and
        // its height is added to the anchor; the first different cell starts the next anchor.
        // Non-detail rows and null cells are skipped without ending a run. Example: detail texts
        // A, A, B, B give two double-height cells, each with its partner hidden. Recursion depth
        // grows by one per run and per blank anchor.
        if (null == currentRow) {
            return;
        }
        //基准文本
        String text = "";
        PWDataGridCell firstCell = currentRow.getCell(mergeColIdx);
        if (null != firstCell) {
            AbstractPrintWidgetText widgetText = firstCell;
            text = widgetText.getOutputText();
        }
        // A blank anchor is never merged; the row at startRowIdx becomes the anchor instead,
        // whatever its type, and null past the end stops the recursion.
        if (StringUtils.isBlank(text)) {
            AbstractPWDataGridRow nextRow = null;
            if (startRowIdx < outputRows.size() && null != outputRows.get(startRowIdx)) {
                nextRow = outputRows.get(startRowIdx);
            }
            mergeCell(nextRow, outputRows, startRowIdx + 1, mergeColIdx, sumIdxs);
            return;
        }

        // The anchor row's cells in the sum columns; they receive the running totals and grow with
        // the run.
        Map<Integer, AbstractPrintWidgetText> sumOris = new HashMap<>();
        for (int ix : sumIdxs) {
            PWDataGridCell sumCell = currentRow.getCell(ix);
            if (null != sumCell) {
                AbstractPrintWidgetText sumCellText = sumCell;
                sumOris.put(ix, sumCellText);
            }
        }

        int breakIdx = 0;
        for (int r = startRowIdx; r < outputRows.size(); r++) {
            AbstractPWDataGridRow row = outputRows.get(r);
            if (row instanceof PWDetailRow) {
                PWDataGridCell cell = row.getCell(mergeColIdx);
                if (null != cell) {
                    AbstractPrintWidgetText widgetText = cell;
                    String currentText = widgetText.getOutputText();
                    if (!text.equalsIgnoreCase(currentText)) {
                        //当前非基准行，不需要进行合并
                        breakIdx = r;
                        break;
                    } else {
                        //基准单元格高度累加当前单元格的高度
                        int newHeight = firstCell.getRectangle().height + cell.getRectangle().height;
                        // The new rectangle has x and y at 0; the cell's position is set later
                        // from the layout offsets.
                        Rectangle rect = new Rectangle(firstCell.getRectangle().width, newHeight);
                        firstCell.setRectangle(rect);
                        //隐藏当前单元格
                        cell.setHide(true);
                        //数字列处理
                        for (Map.Entry<Integer, AbstractPrintWidgetText> entry : sumOris.entrySet()) {
                            int sumColIdx = entry.getKey();
                            AbstractPrintWidgetText sumCell = entry.getValue();
                            // Re-read on every absorbed row, so the anchor holds a running total.
                            String firstOri = sumCell.getOriValue();

                            if (sumColIdx > -1) {
                                //提供汇总的列
                                PWDataGridCell curtCell = row.getCell(sumColIdx);
                                String ori = curtCell.getOriValue();
                                // Decimal values are added to the anchor: 1.50 then 2.25 gives
                                // 3.75, with an empty anchor counting as 0, and the absorbed cell
                                // is hidden. Non-empty values that fail isDecimal, such as 12,
                                // stay visible and unsummed. Empty values are hidden and only
                                // stretch the anchor.
                                if (StringUtils.isNotEmpty(ori)) {
                                    if (isDecimal(ori)) {
                                        //基准汇总单元格高度累加当前汇总单元格的高度
                                        int newHeight2 = sumCell.getRectangle().height + curtCell.getRectangle().height;
                                        Rectangle rect2 = new Rectangle(sumCell.getRectangle().width, newHeight2);
                                        sumCell.setRectangle(rect2);

                                        BigDecimal firstBd = new BigDecimal(0);
                                        if (StringUtils.isNotEmpty(firstOri)) {
                                            firstBd = new BigDecimal(firstOri);
                                        }
                                        BigDecimal bd = new BigDecimal(ori);
                                        BigDecimal newVal = firstBd.add(bd);
                                        Variant newVit = new Variant(newVal);
                                        sumCell.setOriValue(newVal.toString());
                                        sumCell.setValue(newVit);
                                        sumCell.formatOutput();
                                        curtCell.setHide(true);
                                    }
                                } else {
                                    //修改基准行数据
                                    int newHeight2 = sumCell.getRectangle().height + curtCell.getRectangle().height;
                                    Rectangle rect2 = new Rectangle(sumCell.getRectangle().width, newHeight2);
                                    sumCell.setRectangle(rect2);
                                    //隐藏文本汇总列
                                    curtCell.setHide(true);
                                }
                            }
                        }
                    }
                }
            }
        }
        // breakIdx stays 0 when the scan ends without a mismatch, which ends the recursion; a real
        // mismatch lies at startRowIdx or later, and that is at least 1.
        if (breakIdx > 0) {
            AbstractPWDataGridRow nextRow = outputRows.get(breakIdx);
            mergeCell(nextRow, outputRows, breakIdx + 1, mergeColIdx, sumIdxs);
        }
    }

    /**
     * 判断传入字符串是否为带小数点的数字
     */
    private static boolean isDecimal(String str) {
        // With matches() the whole string must fit one branch: "1.5", ".5", "5." and "-1.5" pass,
        // while "12" and "1,000.5" do not.
        String regex = "^-?\\d*\\.\\d+|-?\\d+\\.\\d*$";
        Pattern pattern = Pattern.compile(regex);
        Matcher match = pattern.matcher(str);
        return match.matches();
    }

    /**
     * Merges row, column and grid styles into the cell, choosing border tags by position. A cell
     * is last in its row when no later printable column has a non-null cell in that row. It is
     * last in its column when no later row has a non-null cell there, hidden or not. Index 0 tests
     * ignore printability. The grid style gets both tags combined with bitwise OR.
     */
    private static void dealStyle(PWDataGrid dataGrid, AbstractPWDataGridRow currentRow, PWDataGridColumn currentCol, PWDataGridCell currentCell, int rowIdx, int colIdx) {
        //1. 横向Cell处理
        //Define rowBorderTag
        boolean isLastAtRow = true;
        for (int j = colIdx + 1, c = dataGrid.getOutputColumns().size(); j < c; j++) {
            //检查该行中当前列的后续列中有无可输出的Cell
            if (currentRow.getCell(j) != null && dataGrid.getOutputColumn(j).isPrintable()) {
                //发现后续可输出的Cell，说明当前Cell不是改行中最后可输出的单元格
                isLastAtRow = false;
                break;
            }
        }
        int rowBorderTag;
        if (colIdx == 0) {
            rowBorderTag = isLastAtRow ? 4369 : 4881;
        } else {
            rowBorderTag = isLastAtRow ? 12561 : 13073;
        }
        //2. 纵向Cell处理
        //Define colBorderTag
        boolean isLastAtCol = true;
        for (int j = rowIdx + 1, c = dataGrid.getOutputRows().size(); j < c; j++) {
            //检查该列中当前行的后续行中有无可输出的Cell
            if (dataGrid.getOutputRow(j).getCell(colIdx) != null) {
                //发现后续可输出的Cell，说明当前Cell不是该列中最后可输出的单元格
                isLastAtCol = false;
                break;
            }
        }
        int colBorderTag;
        if (rowIdx == 0) {
            colBorderTag = isLastAtCol ? 4369 : 4371;
        } else {
            colBorderTag = isLastAtCol ? 4401 : 4403;
        }
        //3. 合并各个StyleAccess
        StyleAccess styleAccess = currentCell.getStyleAccess();
        styleAccess.merge(currentRow.getStyleAccess(), rowBorderTag); //合并Row中Cell的StyleAccess
        styleAccess.merge(currentCol.getStyleAccess(), colBorderTag); //合并Col中Cell的StyleAccess
        styleAccess.merge(dataGrid.getStyleAccess(), colBorderTag | rowBorderTag); //合并Grid中所有Cell的StyleAccess
    }

}
