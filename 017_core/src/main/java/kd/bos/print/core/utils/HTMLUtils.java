/*
 * Static helpers that turn print layout data into HTML and CSS text for export. They build CSS
 * position maps from rectangles converted to print points, text and border CSS from styles,
 * colspan/rowspan attributes from a grid's merge information, and @page rules from print info.
 * They also measure an HTML fragment's height by laying it out with the renderer from
 * HtmlExportUtils. Relative placement reads the per-thread HtmlContext, which
 * setContextCurrentHeigh, setContextCurrentYValue and setOrginalHeight write. Those must run
 * before convertRectange is called with isRelative true.
 */
package kd.bos.print.core.utils;

import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kd.bos.print.core.ctrl.kdf.util.render.util.Tools;
import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles.Position;
import kd.bos.print.core.ctrl.print.util.KDPrinterUtils;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.execute.exporter.html.render.RowCols;
import kd.bos.print.core.execute.exporter.html.render.TableMergeRender;
import kd.bos.print.core.execute.exporter.html.render.TextRender;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridColumn;

import org.apache.commons.lang3.StringUtils;
import org.xhtmlrenderer.pdf.ITextRenderer;

public class HTMLUtils {

	/**
	 * Returns an empty map for a null rectangle. Width, height and left always come straight from
	 * the rectangle. Only top depends on the mode: absolute mode uses y as it is. Relative mode
	 * shifts y by the thread's context values. A relative root box gets no "position" entry, so it
	 * stays in normal flow.
	 */
	public static Map<String, String> convertRectange(Rectangle rectangle, boolean isRelative, boolean overflow,
			boolean isRoot) {
		Map<String, String> returnMap = new HashMap<String, String>();

		if (rectangle != null) {

			returnMap.put("width", getHtmlConvertValue(rectangle.width));
			returnMap.put("height", getHtmlConvertValue(rectangle.height));
			returnMap.put("left", getHtmlConvertValue(rectangle.x));

			if (!isRelative) {
				returnMap.put("position", "absolute");

				returnMap.put("top", getHtmlConvertValue(rectangle.y));
			} else {
				if (!isRoot) {
					returnMap.put("position", "absolute");
				}
				// The shift is y - firstY + currentHeight + currentYValue - orginalHeight, cut to
				// an int before conversion. For example, y 1000, firstY 800, currentHeight 500,
				// currentYValue 200 and orginalHeight 300 give 600 before conversion.
				returnMap.put("top", getHtmlConvertValue(
						(int) (rectangle.y - HtmlContext.get().getFirstY() + HtmlContext.get().getCurrentHeight()
								+ HtmlContext.get().getCurrentYValue() - HtmlContext.get().getOrginalHeight())));
			}
			if (overflow) {
				returnMap.put("overflow", "hidden");
			}

		}
		return returnMap;
	}

	/**
	 * Converts through KDPrinterUtils.lomToPrintPoint, truncates toward zero and adds "px".
	 */
	public static String getHtmlConvertValue(int value) {
		return new StringBuilder(convert2String(value)).append(appendPX()).toString();
	}

	private static String convert2String(int value) {
		return String.valueOf((int) KDPrinterUtils.lomToPrintPoint(value));
	}

	public static String appendPX() {
		return "px";
	}

	/**
	 * The text attributes of a widget's style as CSS properties of its block: font, size (points),
	 * weight, slant, lines and colour.
	 */
	public static Map<String, String> convertStypleAcess(Style wStyle) {
		Map<String, String> css = new HashMap<>();
		if (wStyle == null) {
			return css;
		}
		css.put("font-family", wStyle.getFontName());
		css.put("font-size", wStyle.getFontSize() + "pt");
		css.put("color", StyleAccess.color2string(wStyle.getFontColor()));
		if (wStyle.isBold()) {
			css.put("font-weight", "bold");
		}
		if (wStyle.isItalic()) {
			css.put("font-style", "italic");
		}
		// Both flags give "underline line-through". Underline alone leaves "underline " trimmed to
		// "underline". With neither flag the string is empty, so no text-decoration is written.
		String lines = ((wStyle.isUnderline() ? "underline " : "") + (wStyle.isStrikeThrough() ? "line-through" : "")).trim();
		if (!lines.isEmpty()) {
			css.put("text-decoration", lines);
		}
		return css;
	}

	public static String getHtmlHeader(int width, int height) {

		int realWidth = width;
		int realHeight = height;

		if (height < 26) {
			realHeight = 26;

		}
		if (width < 26) {
			realWidth = 26;

		}

		StringBuilder sb = new StringBuilder();

		sb.append("<html><head>");

		sb.append("<style> @page { size:").append(realWidth).append("mm ").append(realHeight).append("mm;}\t</style>");

		sb.append("</head>");
		sb.append("<body style=\"font-family:宋体,SimSun\">");

		return sb.toString();
	}

	public static String getHtmlTail() {
		return "</body></html>";
	}

	/**
	 * 计算html的高度
	 * 
	 * @param htmlString
	 * @param width
	 * @param height
	 * @return
	 */
	public static int getHeight(String htmlString, int width, int height) {
		int returnHeight = 0;

		// A null or empty fragment returns 0 without starting a renderer.
		if (StringUtils.isNotEmpty(htmlString)) {

			try {
				ITextRenderer render = HtmlExportUtils.getHtmlRender();
				// The fragment is coded for the XML parser, so its '&' and character references are
				// measured as they print.
				String html = Tools.xmlCode(htmlString);
				render.setDocumentFromString(
						new StringBuilder(getHtmlHeader(width, height)).append("<div>").append(html).append("</div>")
								.append(getHtmlTail()).toString());

				// the renderer has no painting size of its own: its laid-out root box gives it
				render.layout();
				Dimension dimension = new Dimension(render.getRootBox().getWidth(), render.getRootBox().getHeight());
				if (dimension != null) {
					// The root box height is divided by the fixed factor and truncated. For
					// example, a root box 841 high gives 100.
					returnHeight = (int) (dimension.getHeight() / (8.406929146854596));
				}
			} catch (DocumentException e) {

			} catch (IOException e) {

			}
		}
		return returnHeight;
	}

	/**
	 * 计算字段在 给定style 下的显示值（即考虑了 自定义字符格式 ）
	 * 
	 * @param wStyle
	 * @param outputValue
	 * @return
	 */
	public static String getTextByStyle(Style wStyle, String outputValue) {

		TextRender textRender = new TextRender();
		return textRender.getTextByStyle(wStyle, outputValue);
	}

	/**
	 * Starts with a space so the text can follow other style text. It then appends left, right,
	 * top and bottom declarations in that order, each from getLineStyleString.
	 */
	public static String getBoderTextByStyle(Style wStyle) {
		StringBuilder borderBuilder = new StringBuilder(" ");
		StyleAttributes sa = wStyle.getNewAttribute();
		borderBuilder.append(getLineStyleString(sa, Position.LEFT));
		borderBuilder.append(getLineStyleString(sa, Position.RIGHT));
		borderBuilder.append(getLineStyleString(sa, Position.TOP));
		borderBuilder.append(getLineStyleString(sa, Position.BOTTOM));

		return borderBuilder.toString();
	}

	/**
	 * NULL_LINE writes a zero border for the side. DOUBLE_LINE_A writes 2px, DOUBLE_LINE_B writes
	 * 3px, and any other non-null style writes 1px. A null style writes no width. A border colour
	 * is appended whenever one is set, even after a zero border. For example, left with
	 * DOUBLE_LINE_A and a colour gives "border-left-width:2px;border-left-color:<colour>;".
	 */
	private static String getLineStyleString(StyleAttributes sa, Position position) {
		LineStyle lineStyle = sa.getBorderLineStyle(position);
		StringBuilder borderBuilder = new StringBuilder();
		if ((lineStyle != null) && (LineStyle.NULL_LINE.equals(lineStyle))) {
			borderBuilder.append(getBoderNullByPosition(position));
		} else {
			if (lineStyle != null) {

				if (LineStyle.DOUBLE_LINE_A.equals(lineStyle)) {
					borderBuilder.append(getLineStyelAByPostion(position));
				} else if (LineStyle.DOUBLE_LINE_B.equals(lineStyle)) {
					borderBuilder.append(getLineStyelBByPostion(position));
				}

				else {
					borderBuilder.append(getLineStyelNormalByPostion(position));
				}

			}
		}

		Color fontColor = sa.getBorderColor(position);

		if (fontColor != null) {
			borderBuilder.append("border-").append(getPStringByPosition(position)).append("-color:")
					.append(StyleAccess.color2string(fontColor)).append(";");
		}
		return borderBuilder.toString();

	}

	private static Object getLineStyelNormalByPostion(Position position) {
		String width = "border-" + getPStringByPosition(position);
		if (StringUtils.isNotEmpty(width)) {
			width += "-width:1px;";
		}
		return width;
	}

	private static Object getLineStyelAByPostion(Position position) {
		String width = "border-" + getPStringByPosition(position);
		if (StringUtils.isNotEmpty(width)) {
			width += "-width:2px;";
		}
		return width;
	}

	private static String getPStringByPosition(Position position) {
		String pString = "";
		if (Position.LEFT.equals(position)) {
			pString = "left";
		} else if (Position.RIGHT.equals(position)) {
			pString = "right";
		} else if (Position.TOP.equals(position)) {
			pString = "top";
		} else if (Position.BOTTOM.equals(position)) {
			pString = "bottom";
		}
		return pString;
	}

	private static String getLineStyelBByPostion(Position position) {
		String width = "border-" + getPStringByPosition(position);
		if (StringUtils.isNotEmpty(width)) {
			width += "-width:3px;";
		}
		return width;
	}

	private static String getBoderNullByPosition(Position position) {
		String border = "border-" + getPStringByPosition(position);
		if (StringUtils.isNotEmpty(border)) {
			border += ":0;";
		}
		return border;
	}

	/**
	 * <p>
	 * <b>Description: </b>获得单元格的合并信息
	 * </p>
	 *
	 * @param grid
	 * @param row
	 * @param col
	 * @return
	 */
	public static RowCols getMergedRowColObj(AbstractPWGrid grid, int row, int col) {
		TableMergeRender render = new TableMergeRender(grid);
		return render.getRowsObject(row, col);
	}

	public static int getWidthOfColumn(AbstractPWGrid grid, int row, int col) {
		TableMergeRender render = new TableMergeRender(grid);
		int width = render.getWidthOfColumn(row, col);
		if (-1 == width) { // 即当前单元格不合并时
			AbstractPWGridColumn column = grid.getColumn(col);
			width = column.getWidth();
		}
		return width;
	}

	/**
	 * Null or empty input gives a pair of quotes with nothing between them.
	 */
	public static String addDoubleQuotationMark(String value) {
		if (StringUtils.isNotEmpty(value)) {
			return "\"" + value + "\"";
		}
		return "\"\"";
	}

	public static String getAlignStyle(Style wStyle) {

		return wStyle.getHorizontalAlign().toString();
	}

	/**
	 * Cells covered by another cell's merge report -1 for row or column and get the marker
	 * "NEED_INGORE", which tells the caller to skip rendering them. Spans of 1 add nothing. For
	 * example, 3 columns and 1 row give ` colspan="3" `. Null merge information gives an empty
	 * string.
	 */
	public static String getCellMergeString(AbstractPWGrid layoutGrid, int r, int c) {
		StringBuilder mergeString = new StringBuilder();
		RowCols cellRowCols = HTMLUtils.getMergedRowColObj(layoutGrid, r, c);
		if (cellRowCols != null) {

			// 合并单元格单元格时， 被合并的单元格不需要渲染
			if ((cellRowCols.getCol() == -1) || (cellRowCols.getRow() == -1)) {
				return "NEED_INGORE";
			}
			// 不为默认值时，才设置合并单元格

			if (cellRowCols.getCol() != 1) {
				mergeString.append(" colspan=")
						.append(addDoubleQuotationMark(String.valueOf(cellRowCols.getCol())))
						.append(" ");
			}

			if (cellRowCols.getRow() != 1) {
				mergeString.append(" rowspan=")
						.append(addDoubleQuotationMark(String.valueOf(cellRowCols.getRow())))
						.append(" ");
			}
		}
		return mergeString.toString();

	}

	/**
	 * Returns the background-color declaration, or an empty string when the style has no
	 * background.
	 */
	public static String getBackground(Style wStyle) {
		String color = "";
		if (wStyle.getBackground() != null) {
			color = "background-color:" + StyleAccess.color2string(wStyle.getBackground()) + ";";
		}
		return color;
	}

	/**
	 * Stores the rectangle's height in this thread's context, where convertRectange adds it to a
	 * relative top.
	 */
	public static void setContextCurrentHeigh(Rectangle rectangle) {

		HtmlContext.get().setCurrentHeight((rectangle.getHeight()));
	}

	/**
	 * Sets both firstY and maxY to the rectangle's y. While currentYValue is zero or less, it
	 * takes y. Once it is positive, it becomes maxHeight minus the rectangle's height. For
	 * example, maxHeight 3000 and height 500 give 2500.
	 */
	public static void setContextCurrentYValue(Rectangle rectangle, double oldMaxHeight, double oldMaxY) {
		HtmlContext.get().setFirstY(rectangle.y);
		HtmlContext.get().setMaxY(rectangle.y);
		if (HtmlContext.get().getCurrentYValue() > 0) {
			HtmlContext.get().setCurrentYValue(HtmlContext.get().getMaxHeight() - rectangle.getHeight());
		} else {
			HtmlContext.get().setCurrentYValue(rectangle.y);
		}

	}

	/**
	 * Null info gives A4. B4, B5, A3, A4 and A5 map to the iText page sizes. Any other name uses
	 * the printable area divided by 3.64; for example, 2100 by 2970 gives about 576.9 by 815.9.
	 * The paper name must be non-null, since a switch on a null String throws
	 * NullPointerException.
	 */
	public static com.lowagie.text.Rectangle getPageSize( R1PrintInfo info) {
		com.lowagie.text.Rectangle returnValue = PageSize.A4;
		if (info != null) {
			boolean needCalcluate = false;
			switch (info.getPaperName()) {
			case "B4": {
				returnValue = PageSize.B4;
				break;
			}
			case "B5": {
				returnValue = PageSize.B5;
				break;
			}
			case "A3": {
				returnValue = PageSize.A3;
				break;
			}
			case "A4": {
				returnValue = PageSize.A4;
				break;
			}
			case "A5": {
				returnValue = PageSize.A5;
				break;
			}

			default:
				Dimension dim = info.getPrintableAreaSize();
				returnValue = new com.lowagie.text.Rectangle(getConvertValue(dim.getWidth()),
						getConvertValue(dim.getHeight()));
				break;
			}

		}
		return returnValue;

	}

	private static float getConvertValue(double value) {

		return (float) (value / 3.64);

	}

	/**
	 * A named paper other than "Custom" gives "size:<name>" plus the orientation when set, for
	 * example "size:A4 landscape ;". "Custom" gives the custom width and height through getRealMM,
	 * so 2100 becomes 210mm. A null or empty name writes no size, and all four margins are always
	 * written.
	 */
	public static String getPageHtmlString(R1PrintInfo printInfo) {

		String paperName = printInfo.getPaperName();
		String landscape = printInfo.getOrientation();
		int width = getRealMM(printInfo.getCustomWidth());
		int height = getRealMM(printInfo.getCustomHeight());
		StringBuilder sb = new StringBuilder("<style> @page {");
		boolean isOk = false;

		if (StringUtils.isNotEmpty(paperName) && !isCustom(paperName)) {

			sb.append(" size:").append(paperName);

			if (StringUtils.isNotEmpty(landscape)) {

				sb.append(" ").append(landscape);
			}
			sb.append(" ;");
			isOk = true;
		}
		if (isCustom(paperName)) {
			sb.append(" size:").append(width).append("mm ").append(height).append("mm;");
		}

		sb.append("margin-top:").append(getRealMM(printInfo.getMarginTop())).append("mm;");
		sb.append("margin-bottom:").append(getRealMM(printInfo.getMarginBottom())).append("mm;");
		sb.append("margin-left:").append(getRealMM(printInfo.getMarginLeft())).append("mm;");
		sb.append("margin-right:").append(getRealMM(printInfo.getMarginRight())).append("mm;");

		sb.append("}").append("\t</style>");
		return sb.toString();

	}

	/**
	 * Divides by 10 and truncates toward zero; for example, 2105 gives 210.
	 */
	public static int getRealMM(double mmValue) {

		return (int) (mmValue / 10);
	}

	private static boolean isCustom(String paperName) {
		return "Custom".equals(paperName);
	}

	/**
	 * Portrait sizes for B3, B4, B5, A3, A4 and A5. Any other name gives an empty 0 by 0
	 * rectangle. A null name throws from the switch.
	 */
	private static Rectangle getByPaperName(String paperName) {

		Rectangle returnValue = new Rectangle();
		switch (paperName) {
		case "B3": {
			returnValue = new Rectangle(0, 0, 353, 500);

			break;
		}
		case "B4": {
			returnValue = new Rectangle(0, 0, 250, 353);
			break;
		}
		case "B5": {
			returnValue = new Rectangle(0, 0, 182, 257);
			break;
		}
		case "A3": {
			returnValue = new Rectangle(0, 0, 297, 420);
			break;
		}
		case "A4": {
			returnValue = new Rectangle(0, 0, 210, 297);
			break;
		}
		case "A5": {
			returnValue = new Rectangle(0, 0, 148, 210);
			break;
		}

		default:
			break;
		}

		return returnValue;

	}

	/**
	 * get Paper Height
	 *
	 * @param printInfo
	 * @return
	 */
	public static int getPapaerHeight(R1PrintInfo printInfo) {

		String paperName = printInfo.getPaperName();
		Rectangle last = getByPaperName(paperName);
		return (int) (last.getHeight());
	}

	/**
	 * This value is subtracted when convertRectange computes a relative top.
	 */
	public static void setOrginalHeight(double orginalHeight) {
		HtmlContext.get().setOrginalHeight(orginalHeight);
	}

}
