/*
 * Renders a layout grid widget into HTML table markup, with a second method that builds a sized
 * Canvas painter. The String-returning exportSpecial streams its output through addContent: one tr
 * per row carrying the row height, then one td per position not marked NEED_INGORE, holding merge
 * attributes, width, background, border and alignment. Inside each td goes either the translated
 * HTML of the cell's child widgets or the cell's field or fixed text. Before a non-null cell in a
 * printable column is written, dealStyle folds the row, column and grid styles into that cell's
 * style. getDataVisitor resolves a data source through the exporter's data helper.
 */
package kd.bos.print.core.execute.exporter.html;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.print.util.KDPrinterUtils;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.execute.exporter.AR1PNode2HTML;
import kd.bos.print.core.model.ui.component.Canvas;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueText;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGridCell;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGridColumn;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGridRow;
import kd.bos.print.core.model.widget.runner.TextRunner;
import kd.bos.print.core.utils.HTMLUtils;

public class R1PLayoutGrid2HTML extends AR1PNode2HTML {

	/**
	 * Supplies the Canvas that the painter-based exportSpecial fills and sizes.
	 */
	protected IPainter createViewt(IPrintWidget node) {
		return new Canvas();
	}

	protected void exportSpecial(IPrintWidget widget, IPainter view) {
		
		//定义两个临时内部转换类，转换单元格
		StringNode2HTML cellStringNode2Html = new StringNode2HTML();
		ContainerNode2HTML cellContainerNode2HTML = new ContainerNode2HTML();
		cellContainerNode2HTML.setExporter(getExporter());

		PWLayoutGrid layoutGrid = (PWLayoutGrid) widget;
		Canvas canvas = (Canvas) view;
		// These running totals add up the grid's own width and height units, which are converted
		// to print points only at the end.
		int addedX = 0;
		int addedY = 0;

		int rowCount = layoutGrid.getOutputRows().size();
		for (int r = 0; r < rowCount; r++) {
			PWLayoutGridRow row = layoutGrid.getOutputRows().get(r);// 行
			List cols = layoutGrid.getOutputColumns();
			// Reset for each row. Every row walks the same output column list, so the value left
			// after the loop is one row's printable width.
			addedX = 0;
			int colCount = cols.size();
			for (int c = 0; c < colCount; c++) {
				PWLayoutGridColumn col = (PWLayoutGridColumn) cols.get(c);// 列
				PWLayoutGridCell cell = row.getCell(c);// 单元格
				// A null cell is skipped, but its column still adds its width below if the column
				// is printable. Non-printable columns add nothing.
				if ((cell != null) && (col.isPrintable())) {
					// 处理单元格样式
					dealStyle(layoutGrid, row, col, cell, r, c);
					IPainter cellView = null;
					if (cell.hasChildren()) { // 有子控件，当作子控件处理
						cellContainerNode2HTML.setNode(cell);
					} else { // 其它控件，再进一步判断
						cellStringNode2Html.setNode(cell);
					}
					 canvas.addPainter(cellView); // 组合到一个单元格中
				}
				if (col.isPrintable()) {// 记录总宽高
					addedX += col.getWidth();
				}
			}
			addedY += row.getHeight();
		}
		// Example: printable columns of 100 and 200 and rows of 50 and 50 give addedX 300 and
		// addedY 100. Each is converted with lomToPrintPoint and then has 1.0 added.
		canvas.setPainterSize((float) KDPrinterUtils.lomToPrintPoint(addedX) + 1.0F, (float) KDPrinterUtils.lomToPrintPoint(addedY) + 1.0F);
	}

	/**
	 * Merges inherited styles into the cell's StyleAccess. Each tag is a fixed constant picked by
	 * whether the cell sits in the first row or column and whether another cell follows it. The
	 * grid style gets both tags combined with bitwise OR.
	 */
	private static void dealStyle(PWLayoutGrid layoutGrid, PWLayoutGridRow currentRow, PWLayoutGridColumn currentCol, PWLayoutGridCell currentCell,
			int rowIdx, int colIdx) {
		
		boolean isLastAtRow = true;
		int columnCount = layoutGrid.getColumnCount();
		// Scans to the right of the cell. It is last in its row only if no later column has both a
		// non-null cell and printable status. Example: with four columns and colIdx 1, a null cell
		// at 2 and a printable non-null cell at 3 give isLastAtRow false.
		for (int j = colIdx + 1; j < columnCount; j++) {
			if (currentRow.getCell(j) != null && layoutGrid.getColumn(j).isPrintable()) {
				isLastAtRow = false;
				break;
			}
		}
		int rowBorderTag = 0;
		if (colIdx == 0) {
			rowBorderTag = isLastAtRow ? 4369 : 4881;
		} else {
			rowBorderTag = isLastAtRow ? 12561 : 13073;
		}

		boolean isLastAtCol = true;
		int rowCount = layoutGrid.getRowsCount();
		// The downward scan checks only for non-null cells and ignores column printability, unlike
		// the row scan above.
		for (int j = rowIdx + 1; j < rowCount; j++) {
			if (layoutGrid.getRow(j).getCell(colIdx) != null) {
				isLastAtCol = false;
				break;
			}
		}
		int colBorderTag = 0;
		if (rowIdx == 0) {
			colBorderTag = isLastAtCol ? 4369 : 4371;
		} else {
			colBorderTag = isLastAtCol ? 4401 : 4403;
		}
		StyleAccess styleAccess = currentCell.getStyleAccess();

		// Merge order is row, then column, then grid, and each call receives the tag matching that
		// source.
		styleAccess.merge(currentRow.getStyleAccess(), rowBorderTag);
		styleAccess.merge(currentCol.getStyleAccess(), colBorderTag);
		styleAccess.merge(layoutGrid.getStyleAccess(), rowBorderTag | colBorderTag);
	}
  
	@Override
	protected String exportSpecial(IPrintWidget widget) {
		
		//定义两个临时内部转换类，转换单元格
		StringNode2HTML cellStringNode2Html = new StringNode2HTML();
		ContainerNode2HTML cellContainerNode2HTML = new ContainerNode2HTML();
		cellContainerNode2HTML.setExporter(getExporter());
		
		PWLayoutGrid layoutGrid = (PWLayoutGrid) widget;
		StringBuilder table = new StringBuilder();
		// Markup is emitted piece by piece through addContent as it is built, which is why the
		// method itself returns an empty string at the end.
		table.append("<table style=\"width:100%;\" border=\"unset\" cellspacing=\"0\">");
		addContent(table.toString());
		int addedX = 0;
		int addedY = 0;

		int rowCount = layoutGrid.getRowsCount();
		for (int r = 0; r < rowCount; r++) {
			PWLayoutGridRow row = layoutGrid.getRow(r);
			StringBuilder tr = new StringBuilder();
			tr.append("<tr style=")	.append("\"")
			.append("height:").append(HTMLUtils.getHtmlConvertValue(row.getHeight()))
			.append(";\">");
			addContent(tr.toString());
			addedX = 0;
			int colCount = layoutGrid.getColumnCount();
			for (int c = 0; c < colCount; c++) {
				PWLayoutGridColumn col = layoutGrid.getColumn(c);
				PWLayoutGridCell cell = row.getCell(c);
				//如果cell为null，则设置为NEED_INGORE，目的是为了进一步的循环判断
				String mergeString = HTMLUtils.getCellMergeString(layoutGrid, r, c);
				// A NEED_INGORE position writes no td at all and adds nothing to addedX, so the
				// row's td count can be lower than the column count.
				if(!"NEED_INGORE".equals(mergeString)) {
					// The copy, not the original cell, supplies the data source and the runner
					// used to format field values further down.
					AbstractPWGridCell outputCell = (AbstractPWGridCell)cell.copy();
					//cell如果为合并单元格则返回需要的字符串，否则为空字符串
					//获取样式
					Style wStyle = StyleAccess.getStyle(cell);
					//设置宽度
					int width =  HTMLUtils.getWidthOfColumn(layoutGrid,r,c);
					String widthString = "width:"+ HTMLUtils.getHtmlConvertValue(width) +";";
					String borderString = HTMLUtils.getBoderTextByStyle(wStyle);
					String color = HTMLUtils.getBackground(wStyle);
					String styleString = new StringBuilder(" style=")
					.append(HTMLUtils.addDoubleQuotationMark(color + widthString + borderString)).toString();
					
					//设置居中样式
					String alignString = HTMLUtils.getAlignStyle(wStyle);
					// getAlignStyle returns "0" when no alignment should be written; any other
					// value becomes a quoted align attribute.
					if(!"0".equals(alignString)) {
						alignString = new StringBuilder(" align=").
								append(HTMLUtils.addDoubleQuotationMark(alignString)).toString();
					} else {
						alignString = "";
					}
					//拼接单元格特殊设置项(宽高-合并-边框-背景色)到单元格
					addContent(new StringBuilder("<td")
							.append(mergeString)
							.append(styleString)
							.append(alignString)
							.append(" >")
							.toString());
					if ((cell != null) && (col.isPrintable())) {
						// 处理单元格(继承属性，边框样式)
						dealStyle(layoutGrid, row, col, cell, r, c);
						IPainter cellView = null;
						if (cell.hasChildren()) { // 有子控件，当作子控件处理
							cellContainerNode2HTML.setNode(cell);
							//遍历所有子控件，获取导出字符串
							for(IPrintWidget childWidget : cell.getChildren()) {
								if(childWidget.isPrintable()) {
									// Each printable child is translated by the shared exporter
									// with its execute helper, and the resulting HTML is placed
									// inside this td. Non-printable children produce nothing.
									String child = getExporter().translate(childWidget,getExporter().getExecuteHelper(),true);
									addContent(child);
								}
							}
						} else { // HTML文本输出
							cellStringNode2Html.setNode(cell);
							String outputText = "";
							ACellValue cellValue = cell.getCellValue();
							// A field value is looked up by the copied cell's data source and
							// field name, then formatted by the cell's runner, which must be a
							// TextRunner for the cast to succeed. getTextByStyle then wraps the
							// text according to the cell style.
							if(cellValue instanceof CellValueField) {//判断输出字段
								String dataSource = outputCell.getDatasource();
								CellValueField field = (CellValueField) cellValue;
								Field fieldValue = getExporter().getExecuteHelper().getDataHelper().getFieldValue(dataSource, field.getField());
								TextRunner runner = (TextRunner) outputCell.getRunner();
								fieldValue = runner.formatOutputValue(fieldValue);
								outputText = fieldValue.toString();
								//获取到样式对应字颜色
								String convertText = HTMLUtils.getTextByStyle(wStyle,outputText);
								addContent(convertText);
							}else if(cellValue instanceof CellValueText) {//判断固定文本
								outputText = ((CellValueText)cellValue).getValue();
								String convertText = HTMLUtils.getTextByStyle(wStyle,outputText);
								addContent(convertText);
							}else {
								// Cell values that are neither field nor fixed text leave the td
								// empty.
								addContent(outputText);
							}
						}
					}
					if (col.isPrintable()) {// 记录总宽高
						addedX += col.getWidth();
					}
					addContent("</td>");   
				}
			}
			addedY += row.getHeight();
			addContent("</tr>");
		}
		StringBuilder endTable = new StringBuilder();
	    endTable.append("</table>"); 
	    addContent(endTable.toString());
	    
		return "";
	}
	
	/**
	 * A blank data source yields null without consulting the data helper.
	 */
	protected R1PDataVisitor getDataVisitor(String datasource) {
		if (StringUtils.isBlank(datasource)) {
			return null;
		}
		IWidgetExecuteHelper.IDataHelper dataHelper = getExporter().getExecuteHelper().getDataHelper();
		return dataHelper.getDataVisitor(datasource);
	}
	 
}
