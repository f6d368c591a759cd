/*
 * Lays out a print grid row by row onto pages, splitting rows that do not fit the remaining page
 * height and carrying leftover text into a continuation pass. Subclasses call executeTitleRow or
 * executeRow for each template row. executeRow copies the row and fills each cell from fixed text,
 * a system formula, the GridDataVisitor or child widgets. It then appends the output row to the
 * grid and deducts its height from the context's maxHeightToAdjust. Before each row,
 * executePagination checks that shared remaining height, flushes finished rows through cacheOutput
 * and restarts at the next page's start Y; endOutput sets the grid's final height.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.kdf.util.style.Border;
import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.Util;
import kd.bos.print.core.ctrl.reportone.r1.print.common.ImageUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.execute.R1PrintEngine;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.PWPicture;
import kd.bos.print.core.model.widget.PrintAtPage;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridColumn;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.MergeType;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueText;
import kd.bos.print.core.model.widget.runner.AbstractRunner;
import kd.bos.print.core.model.widget.runner.TextRunner;
import kd.bos.print.core.model.widget.runner.util.AdjustHeightUtil;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.AfterOutputGridEvent;

/**
 * Shared pagination and row layout for grid runners; the helper must be stored through execute
 * before any row is laid out, since executeRow, executeChildren and executeTitleRow all read it,
 * and MIN_ROW_HEIGHT is both the floor for a continued row and the threshold used by
 * needPagination.
 */
public abstract class AbstractGridRunner<T extends AbstractPWGrid> extends AbstractRunner<T> {

    // 最小行高
    protected static final int MIN_ROW_HEIGHT = 80;

    /**
     * Only stores the helper; subclasses call super.execute first and then drive the rows
     * themselves, as LayoutGridRunner does.
     */
    @Override
    public void execute(IWidgetExecuteHelper helper) {
        this.helper = helper;
    }

    /**
     * Reads cell values straight from the data helper and repeats while executeRow has left
     * content on the row; each repeat runs pagination first, so the remainder can start on a new
     * page.
     */
    protected void executeTitleRow(T outputGrid, AbstractPWGridRow typedRow) {
        // 输出行前先判断是否需要分页
        beforeExecuteRow(outputGrid);
        executeRow(outputGrid, typedRow, (ds, field) -> {
            return helper.getDataHelper().getFieldValue(ds, field.getField());
        });

        // 如果输出完之后还有剩余内容,则再次输出该行
        if (typedRow.isRemainContent()) {
            executeTitleRow(outputGrid, typedRow);
        }
    }

    /**
     * Hook run before every row; by default it only checks whether the next row forces a page
     * break.
     */
    protected void beforeExecuteRow(T outputGrid) {
        executePagination(outputGrid);
    }

    /**
     * The template row keeps continuation state (remainContent, remaining height, per-cell
     * leftover text) between calls, while outputRow and outputCell are copies that get appended to
     * the grid; maxHeightToAdjust is the page space left, read from the grid context and written
     * back at the end.
     */
    protected void executeRow(T outputGrid, AbstractPWGridRow row, GridDataVisitor visitor) {
        int columnCursor = 0;
        int columnCount = outputGrid.getColumnCount();
        int maxHeightToAdjust = outputGrid.getContext().getMaxHeightToAdjust();
        AbstractPWGridRow outputRow = (AbstractPWGridRow) row.copy();
        outputRow.setMaxHeightToAdjust(maxHeightToAdjust);
        // Captured before the flags are reset below, so the cell loop still knows this pass prints
        // a leftover.
        boolean remainContent = row.isRemainContent();

        // 如果当前行存在剩余内容,则行高度为剩余行高
        if (remainContent) {
            // Example: a 300-high row on a page with 200 left prints 200 and stores 100 here; if
            // only 50 had been stored, the continuation row is printed 80 high.
            int remainHeight = row.getReaminHeight();
            // 剩余行高不小于最小行高
            if (remainHeight < MIN_ROW_HEIGHT) {
                remainHeight = MIN_ROW_HEIGHT;
            }
            if (remainHeight != 0) {
                outputRow.setHeight(remainHeight);
            }
            // Cleared so the overflow check below and the cell loop can set them afresh if this
            // continuation also overflows.
            row.setRemainContent(false);
            row.setReaminHeight(0);
        }

        // 超过当前页最大高度时，设置为剩余行高
        int rowHeight = outputRow.getHeight();
        int realHeight = rowHeight;
        // The row is capped to the page space left and the overflow is recorded on the template
        // row, so executeTitleRow runs it again.
        if (rowHeight > maxHeightToAdjust) {
            realHeight = maxHeightToAdjust;
            int remainHeight = rowHeight - maxHeightToAdjust;
            row.setReaminHeight(remainHeight);
            row.setRemainContent(true);
        }

        // Tallest cell height seen, which becomes the row height; realHeight itself is not reset
        // per cell, so a cell that grew carries its height to the cells after it.
        int realMaxRowHeight = 0;
        boolean isBlankRow = true;
        // 循环每个单元格
        for (; columnCursor < columnCount; columnCursor++) {
            AbstractPWGridColumn column = outputGrid.getColumn(columnCursor);
            int columnWidth = column.getWidth();
            AbstractPWGridCell cell = row.getCell(columnCursor);
            // The template cell keeps leftover text between passes; the copy carries what is
            // printed now.
            AbstractPWGridCell outputCell = (AbstractPWGridCell) cell.copy();

            // 输出单元格要处理的文本字段
            String outputText = "";
            String dataSource = outputCell.getDatasource();

            // 主要是处理表格容器,容器需要获取所有子元素，然后排版
            List<IPrintWidget> children = outputCell.getChildren();

            // Cells holding child widgets are laid out as containers, and their output text stays
            // empty.
            if (children != null && children.size() > 0) {
                // 单元格除了子元素之外，还有些属性需要处理
                outputCell.setRectangle(new Rectangle(columnWidth, realHeight));
                outputCell.setAdjustHeight(outputRow.isAdjustHeight());
                outputCell.setMaxHeightToAdjust(maxHeightToAdjust);
                // 执行子元素排版
                executeChildren(outputCell, children);
                // The container may have grown to fit its lowest child, and that height feeds the
                // row height.
                realHeight = outputCell.getRectangle().height;
                // Children are removed from the template cell once laid out, so a continuation
                // pass for this row finds none and goes through the text branch.
                cell.getChildren().clear();
            } else {
                ACellValue cellValue = outputCell.getCellValue();
                // On a continuation pass the leftover text saved on the template cell is printed
                // instead of re-reading the data.
                if (remainContent) {
                    // 如果存在剩余内容，则直接使用剩余内容做为输出内容
                    int remainHeight = row.getReaminHeight();
                    outputText = cell.getOutputText();
                    if (remainHeight != 0) {
                        outputRow.setHeight(remainHeight);
                    }
                } else if (StringUtils.isBlank(dataSource)) {
                    // Fixed text is formatted through the cell's runner, which the cast requires
                    // to be a TextRunner.
                    if (cellValue instanceof CellValueText) {
                        // 当前单元格如果没有数据源,说明在设计时设置了固化值
                        outputText = ((CellValueText) cellValue).getValue();
                        // 格式化文本
                        Field outputValue = new TextField(outputText);
                        TextRunner runner = (TextRunner) outputCell.getRunner();
                        outputValue = runner.formatOutputValue(outputValue);
                        outputText = outputValue.toString();
                    }
                } else if (StringUtil.equals(dataSource, "$DsKey=[System]")) {
                    // 如果是系统字段，则获取系统字段的值进行处理
                    // 表格非每页打印时才计算系统字段
                    if (outputGrid.getPrintAtPage() != PrintAtPage.All) {
                        // Evaluated only when the grid is not printed on every page; otherwise
                        // this cell's text stays empty.
                        Object formulaResult = R1PrintEngine.runFormula(helper, outputGrid, outputCell.getBindField());
                        Field outputValue = new TextField(formulaResult == null ? "" : formulaResult.toString());
                        outputText = outputValue.toString();
                    }
                } else {
                    // Statistic and field values both come from the visitor, so the caller decides
                    // where data is read from.
                    if (cellValue instanceof CellValueStat) {
                        CellValueStat statField = (CellValueStat) cellValue;
                        Field outputValue = visitor.getFieldVal(dataSource, statField);
                        TextRunner runner = (TextRunner) outputCell.getRunner();
                        // 格式化文本
                        outputValue = runner.formatOutputValue(outputValue);
                        outputText = outputValue.toString();
                    } else if (cellValue instanceof CellValueField) {
                        CellValueField cellField = (CellValueField) cellValue;
                        Field outputValue = visitor.getFieldVal(dataSource, cellField);
                        // An image value with a non-blank URL and loadable bytes is measured,
                        // converted with Util.pixel2Lom and added as a PWPicture child sized by
                        // calcImageSize to the column width and current height; the value is still
                        // formatted as text afterwards.
                        if (outputValue instanceof ImageField) {
                            ImageField imageField = (ImageField) outputValue;
                            String imageUrl = (String) outputValue.getValue();
                            if (StringUtils.isNotBlank(imageUrl)) {
                                byte[] imageByte = helper.getDataHelper().getImageByte(imageUrl);
                                if (imageByte != null) {
                                    Image image = ImageUtil.makeImage(imageByte);
                                    imageField.setImageByte(imageByte);
                                    imageField.setWidth(Util.pixel2Lom(image.getWidth(null)));
                                    imageField.setHeight(Util.pixel2Lom(image.getHeight(null)));

                                    PWPicture pwPicture = new PWPicture();
                                    pwPicture.setId("");
                                    pwPicture.setPrintable(true);
                                    pwPicture.setType("Picture");
                                    pwPicture.setScaleType(3);
                                    Number[] size = ImageUtil.calcImageSize(imageField.getWidth().intValue(),
                                            imageField.getHeight().intValue(), columnWidth, realHeight);
                                    pwPicture.setRectangle(new Rectangle(0, 0, size[0].intValue(), size[1].intValue()));
                                    pwPicture.setOutputValue(imageField);
                                    pwPicture.setAdjustHeight(outputRow.isAdjustHeight());
                                    outputCell.addChild(pwPicture);
                                }
                            }
                        }
                        TextRunner runner = (TextRunner) outputCell.getRunner();
                        // 格式化文本
                        outputValue = runner.formatOutputValue(outputValue);
                        outputText = outputValue.toString();
                    }
                }

                // The row already overflows the page (set above or by an earlier cell), so the
                // text is split: what fits is printed now and the rest is saved on the template
                // cell for the next pass.
                if (row.isRemainContent()) {
                    int width = columnWidth;
                    int height = realHeight;
                    AdjustHeightUtil.AdjustInfo adjustInfo = AdjustHeightUtil.getInstance().adjustHeight(outputText,
                            StyleAccess.getStyle(outputCell), width, height, maxHeightToAdjust);
                    outputText = adjustInfo.getUsedText();
                    cell.setOutputText(adjustInfo.getRemainText());
                } else if (outputRow.isAdjustHeight() && outputRow.getRowType() != 3) {
                    // Auto-height rows, except rows of type 3, measure the text; a merged cell is
                    // measured against its whole merge block from getMergeInfo.
                    int width = columnWidth;
                    int height = realHeight;
                    if (cell.getMergeType() == MergeType.Merged) {
                        MergeBlock mergeBlock = cell.getMergeBlock();
                        Dimension mergeInfo = getMergeInfo(mergeBlock);
                        width = mergeInfo.width;
                        height = mergeInfo.height;
                    }
                    // 判断当前自适应后内容是否超高
                    AdjustHeightUtil.AdjustInfo adjustInfo = AdjustHeightUtil.getInstance().adjustHeight(outputText,
                            StyleAccess.getStyle(outputCell), width, height, maxHeightToAdjust);
                    // The cell grows by the overflow only: with realHeight 100, measured height
                    // 100 and usedHeight 160 it becomes 160, while usedHeight 90 leaves it at 100.
                    int usedHeight = adjustInfo.getUsedHeight();
                    // 如果不超高，则不做处理
                    realHeight = usedHeight < height ? realHeight : (realHeight + usedHeight - height);
                    outputCell.setAdjustHeight(true);
                    cell.setAdjustHeight(true);
                    // rowOverPage returns true in this class, so an auto-height cell prints only
                    // the text that fits and keeps the rest unless a subclass overrides it.
                    if (rowOverPage()) {
                        // 如果跨页，则先输出可容纳文本
                        outputText = adjustInfo.getUsedText();
                        String remainText = adjustInfo.getRemainText();
                        cell.setOutputText(remainText);
                        // A non-null leftover marks the whole row for another pass.
                        if (!row.isRemainContent() && remainText != null) {
                            row.setRemainContent(true);
                        }
                    }
                } else {
                    // Other rows print their full text and clear any leftover on the template
                    // cell.
                    cell.setOutputText("");
                    cell.setRemainContent(false);
                }
            }
            outputCell.setRectangle(new Rectangle(columnWidth, realHeight));
            // 将当前值设置到输出实体中
            outputCell.setOutputText(outputText);
            outputRow.addCell(outputCell);
            if (realHeight > realMaxRowHeight) {
                realMaxRowHeight = realHeight;
            }
            // A row counts as blank only if every cell's output text is blank; container cells
            // always have empty text here.
            if (StringUtils.isNotBlank(outputText)) {
                isBlankRow = false;
            }
        }
        // Blank rows are dropped when the grid suppresses blank rows, or when a continuation pass
        // has nothing left; a dropped row takes no page height.
        if (isBlankRow && (outputGrid.isNotBlankRow() || remainContent)) {
            return;
        }
        // Cells are stretched to the tallest cell so the row prints with even height.
        if (outputRow.isAdjustHeight() || row.isRemainContent()) {
            // 如果有单元格处理了高度,则需要同步其他单元格高度
            int cellCount = outputRow.getCellCount();
            for (int cellIndex = 0; cellIndex < cellCount; cellIndex++) {
                AbstractPWGridCell cell = outputRow.getCell(cellIndex);
                // 跳过空单元格
                if (cell == null) {
                    continue;
                }
                cell.adjustHeight(realMaxRowHeight);
            }
        }
        // 设置当前行的高度
        outputRow.setHeight(realMaxRowHeight);
        // 将此行输出结果集合中
        outputGrid.outputRow(outputRow);
        // The page space left shrinks by this row's height; needPagination and the next executeRow
        // read it back from the context.
        maxHeightToAdjust = maxHeightToAdjust - outputRow.getHeight();
        outputGrid.getContext().setMaxHeightToAdjust(maxHeightToAdjust);
    }

    /**
     * Decides whether auto-height cells are split across pages; here it always says yes.
     */
    protected boolean rowOverPage() {
        return Boolean.TRUE;
    }

    /**
     * Lays out the child widgets of a container cell inside the cell's rectangle, or its whole
     * merge block, clipping each child, running its runner and growing the cell if any child ends
     * below it.
     */
    @Override
    public void executeChildren(IPrintWidgetContainer cell, List<IPrintWidget> children) {
        AbstractPWGridCell outputCell = (AbstractPWGridCell) cell;
        Rectangle rectangle = outputCell.getRectangle();
        int containerHeight = rectangle.height;
        int containerWidth = rectangle.width;
        // 子容器中真实高度
        int maxHeight = 0;
        for (IPrintWidget child : children) {
            if (outputCell.getMergeType() == MergeType.Merged) {
                MergeBlock mergeBlock = outputCell.getMergeBlock();
                Dimension mergeInfo = getMergeInfo(mergeBlock);
                containerWidth = mergeInfo.width;
                containerHeight = mergeInfo.height;
            }
            Rectangle curReact = child.getRectangle();
            // 如果控件设计区域超出了容器区域,则高/宽取为最大
            int realWidth = curReact.width;
            int realHeight = curReact.height;
            // Example: container height 200, child y 150 and height 80 give a clipped height of
            // 50; a child at x 250 with width 100 in a 300-wide container is clipped to width 50.
            if (containerHeight - curReact.y < curReact.getHeight()) {
                realHeight = containerHeight - curReact.y;
            }
            if (containerWidth - curReact.x - curReact.width < 0) {
                realWidth = containerWidth - curReact.x;
            }

            // 设置子元素的属性
            int maxHeightToAdjuest = outputCell.isAdjustHeight() ? outputCell.getMaxHeightToAdjust()
                    : containerHeight;
            // Children of an auto-height cell may grow up to the cell's own limit, others only to
            // the container height, both less the child's y offset.
            maxHeightToAdjuest = maxHeightToAdjuest - curReact.y;
            // 子元素最大自适应高度 = 当前单元格最大高度 - 子元素左上角y坐标
            child.setMaxHeightToAdjust(maxHeightToAdjuest);
            // 如果子元素为可打印控件时
            if (child instanceof AbstractPrintWidget) {
                // 跟随容器打印
                ((AbstractPrintWidget) child).setPrintAtPage(PrintAtPage.InContainer);
            }

            // 子元素不能超出容器范围,所以需要设置子元素的尺寸
            curReact.setSize(realWidth, realHeight);
            // The clipped size is written back before the child's runner runs.
            child.getRectangle().setRect(curReact);
            // 执行子元素
            child.getRunner().execute(helper);

            // Lowest point is y plus height; the largest over all children decides whether the
            // cell must grow.
            int height = curReact.height;
            // 得到最低点的位置
            int rY = curReact.y + height;
            // 记录所有子元素的最低点
            if (maxHeight < rY) {
                maxHeight = rY;
            }
        }
        // 如果最低点在容器外,则重新设置单元格高度
        if (maxHeight > containerHeight) {
            // The cell only grows to the lowest child point, never shrinks below its container
            // height.
            rectangle.setSize(containerWidth, maxHeight);
            outputCell.setRectangle(rectangle);
        }
    }

    /**
     * When the next row does not fit, finishes the current page: finished rows go to the print
     * cache, the grid moves to the next page index and its y is reset to where that page's content
     * starts.
     */
    protected void executePagination(T outputGrid) {
        if (!needPagination(outputGrid)) {
            return;
        }

        // 当前画布放在打印缓存中
        cacheOutput(outputGrid);

        // 到每页打印的数据集合中去找上一页留下的打印起始点
        int relativeY = getRelativeContext().scanYFromEveryPagePool(outputGrid);
        // -1 means the every-page pool left no start point, so the grid starts below the header.
        int startY = getHeaderHeight();
        if (relativeY != -1) {
            startY = relativeY;
        }
        outputGrid.setPageIndex(outputGrid.getPageIndex() + 1);

        // 重新设置偏移量
        Rectangle rectangle = outputGrid.getRectangle();
        rectangle.setRect(rectangle.getX(), startY, rectangle.getWidth(), rectangle.getHeight());
        // Page space restarts as container height minus the new start, e.g. 1000 - 150 = 850.
        outputGrid.getContext().setMaxHeightToAdjust(outputGrid.getContext().getContainerHeight() - startY);
    }

    /**
     * Breaks before the row under the cursor when space is too small: row 120 with 70 left, or row
     * 60 with 50 left, both break; row 120 with 90 left does not, as executeRow splits it instead.
     * Past the last row it never breaks.
     */
    protected boolean needPagination(AbstractPWGrid outputGrid) {
        int maxAdjustHeight = outputGrid.getContext().getMaxHeightToAdjust();
        int rowCursor = outputGrid.getRowCursor();
        int rowsCount = outputGrid.getRowsCount();
        // 如果行游标超出当前表的行数
        if (rowCursor >= rowsCount) {
            return false;
        }

        int rowHeight = outputGrid.getRow(rowCursor).getHeight();
        // 行高不小于最小行高,剩余高度小于最小行高，则产生分页
        if (rowHeight >= MIN_ROW_HEIGHT && maxAdjustHeight < MIN_ROW_HEIGHT) {
            return true;
        }
        // 行高不大于最小行高,剩余高度小于行高，则产生分页
        if (rowHeight <= MIN_ROW_HEIGHT && maxAdjustHeight < rowHeight) {
            return true;
        }
        return false;
    }

    /**
     * Moves the finished rows of the current page into the print cache as a grid copy, so the live
     * grid can collect the next page.
     */
    @Override
    public void cacheOutput(AbstractPrintWidget outputWidget) {
        AbstractPWGrid grid = (AbstractPWGrid) outputWidget;
        // 只有画布控件且有输出行时才放入打印缓存
        if (!grid.isCanvasWidget() || grid.getOutputRows().size() <= 0) {
            return;
        }
        // Rows go into a copy so border and merge changes, and plugin handlers, only touch the
        // cached page.
        AbstractPWGrid copy = (AbstractPWGrid) grid.copy();
        List<AbstractPWGridRow> outputRows = grid.getOutputRows();
        for (AbstractPWGridRow row : outputRows) {
            copy.outputRow(row);
        }
        // 处理整个表格的边框
        handGridBorder(grid, copy);

        // 处理合并单元格
        handMerge(copy);

        // Plugins see the finished page copy before it is cached.
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        if (pluginProxy != null) {
            AfterOutputGridEvent evt = new AfterOutputGridEvent(copy);
            pluginProxy.fireAfterOutputWidget(evt);
        }

        super.cacheOutput(copy);
        // Cleared afterwards so the same rows are not cached again at the next page break or at
        // the end.
        grid.getOutputRows().clear();
    }

    /**
     * Resizes each merging cell to span its block within the rows of this page and sets covered
     * cells to null.
     */
    protected void handMerge(AbstractPWGrid outputGrid) {
        List<AbstractPWGridRow> outputRows = outputGrid.getOutputRows();
        int columnCount = outputGrid.getColumnCount();
        for (int i = 0; i < outputRows.size(); i++) {
            for (int j = 0; j < columnCount; j++) {
                AbstractPWGridRow row = outputRows.get(i);
                AbstractPWGridCell cell = row.getCell(j);
                if (cell.getMergeType() == MergeType.Merged) {
                    MergeBlock block = cell.getMergeBlock();
                    Rectangle rectangle = cell.getRectangle();
                    int columnStart = block.getLeft();
                    int colunmEnd = block.getRight();
                    int rowStart = block.getTop();
                    int rowEnd = block.getBottom();
                    int step = 1;
                    // Spans are capped at the rows and columns present, so a block cut by a page
                    // break covers only this page's rows. Example: top 2, bottom 4, cell height 40
                    // and next rows 30 and 50 give 120.
                    int rowHeight = rectangle.height;
                    // 计算高度
                    for (int rowIndex = rowStart; rowIndex < rowEnd && i + step < outputRows.size(); rowIndex++) {
                        rowHeight = rowHeight + outputRows.get(i + step).getHeight();
                        step++;
                    }
                    step = 1;
                    int columnWidth = rectangle.width;
                    // 计算宽度
                    for (int colIndex = columnStart; colIndex < colunmEnd && j + step < columnCount; colIndex++) {
                        // The cells to the right have not yet been visited in this row, so they
                        // are still present when their widths are added.
                        columnWidth = columnWidth + row.getCell(j + step).getRectangle().width;
                        step++;
                    }
                    cell.setRectangle(new Rectangle(rectangle.x, rectangle.y, columnWidth, rowHeight));
                } else if (cell.getMergeType() == MergeType.BeMerged) {
                    row.setCell(j, null);
                }
            }
        }
    }

    /**
     * Bounds are inclusive and read the grid's template rows and columns: rows of heights 30 and
     * 50 with columns of widths 100 and 60 give 160 by 80.
     */
    protected Dimension getMergeInfo(MergeBlock block) {
        int columnStart = block.getLeft();
        int colunmEnd = block.getRight();
        int rowStart = block.getTop();
        int rowEnd = block.getBottom();
        int rowHeight = 0;
        // 计算高度
        for (int rowIndex = rowStart; rowIndex <= rowEnd; rowIndex++) {
            rowHeight = rowHeight + ((AbstractPWGrid) getOutputWidget()).getRow(rowIndex).getHeight();
        }
        int columnWidth = 0;
        // 计算宽度
        for (int colIndex = columnStart; colIndex <= colunmEnd; colIndex++) {
            columnWidth = columnWidth + ((AbstractPWGrid) getOutputWidget()).getColumn(colIndex).getWidth();
        }
        return new Dimension(columnWidth, rowHeight);
    }

    /**
     * Adds the grid's own top border to cells of the first output row and its bottom border to
     * cells of the last, only where the cell has no line on that side; cacheOutput calls it only
     * with at least one output row, so both indexes exist.
     */
    protected void handGridBorder(AbstractPWGrid grid, AbstractPWGrid copy) {
        // 获取表格整体的border
        Style gridStyle = grid.getStyle();
        int rowCount = copy.getOutputRows().size();
        // 处理输出的第一行边框
        Border borderTop = gridStyle.getBorder(Styles.Position.TOP);
        if (borderTop != null && !borderTop.isNull()) {
            AbstractPWGridRow outputRow = copy.getOutputRow(0);
            int cellCount = outputRow.getCellCount();
            for (int i = 0; i < cellCount; i++) {
                AbstractPWGridCell cell = outputRow.getCell(i);
                if (cell != null) {
                    Style style = cell.getStyle();
                    // 找到上边框为NULL的cell
                    LineStyle borderLineStyle = style.getBorderLineStyle(Styles.Position.TOP);
                    if (borderLineStyle == LineStyle.NULL_LINE) {
                        StyleAttributes sa = style.getNewAttribute();
                        sa.setBorder(borderTop);
                        cell.setStyle(Styles.getStyle(sa));
                    }
                }
            }
        }
        Border borderButtom = gridStyle.getBorder(Styles.Position.BOTTOM);
        if (borderButtom != null && !borderButtom.isNull()) {
            AbstractPWGridRow outputRow = copy.getOutputRow(rowCount - 1);
            int cellCount = outputRow.getCellCount();
            for (int i = 0; i < cellCount; i++) {
                AbstractPWGridCell cell = outputRow.getCell(i);
                if (cell != null) {
                    Style style = cell.getStyle();
                    // 找到下边框为NULL的cell
                    LineStyle borderLineStyle = style.getBorderLineStyle(Styles.Position.BOTTOM);
                    if (borderLineStyle == LineStyle.NULL_LINE) {
                        StyleAttributes sa = style.getNewAttribute();
                        sa.setBorder(borderButtom);
                        cell.setStyle(Styles.getStyle(sa));
                    }
                }
            }
        }
    }

    /**
     * Sets the grid height to the space used on the last page, container height minus the grid's y
     * minus space left, e.g. 1000 - 100 - 300 = 600; the widget reference is dropped after the
     * base call.
     */
    @Override
    public void endOutput(AbstractPrintWidget outputWidget) {
        AbstractPWGrid grid = (AbstractPWGrid) outputWidget;
        Rectangle rectangle = grid.getRectangle();
        // 重新修改当前打印控件的高度
        int height = (int) (grid.getContext().getContainerHeight() - rectangle.getY()
                - grid.getContext().getMaxHeightToAdjust());
        rectangle.setRect(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), height);
        super.endOutput(grid);
        this.outputWidget = null;
    }

    /**
     * Supplies a cell's field value for a data source; executeTitleRow passes one that reads from
     * the data helper.
     */
    @FunctionalInterface
    interface GridDataVisitor {

        public Field getFieldVal(String dataSource, CellValueField cellField);

    }
}
