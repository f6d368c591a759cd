/*
 * Creates workbook cell styles on demand and caches each one under its kind, alignment and number
 * format, so a workbook reuses a style instead of making one per cell. The title, text, date,
 * decimal and link getters all go through the same cache. A setup callback adds fills, borders or
 * fonts only when a style is first created. Separately, reference reads the entity row and
 * field-name row of a written header into column-indexed maps, which stay null until it is called.
 */
package kd.bos.mvc.export;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * 引出表格的单元格样式（按对齐方式缓存），以及从表头读回的实体行和字段名行
 */
public class ExportSheetStyle {

	private static final String DEFAULT = "default";

	private final SXSSFWorkbook wb;

	/**
	 * Maps each key to its style and is filled lazily by style, with one entry per distinct kind,
	 * alignment and format.
	 */
	private final Map<String, CellStyle> styles = new HashMap<>();

	/** 列号 -> 实体行单元格（显示名称 # 实体标识） */
	private Map<Integer, String> entities;

	/** 列号 -> 字段名；按列序插入的 LinkedHashMap，最后一项即最后一列 */
	private Map<Integer, String> fieldnames;

	public ExportSheetStyle(SXSSFWorkbook wb) {
		this.wb = wb;
	}

	private CellStyle style(String kind, String align, String format) {
		return style(kind, align, format, s -> {
		});
	}

	/**
	 * setup runs once, on the style just made
	 */
	private CellStyle style(String kind, String align, String format, Consumer<CellStyle> setup) {
		// A null alignment shares the default entry, so getTitleStyle(null) and getTitleStyle()
		// return the same style. A null format appears as the text null in the key.
		String key = kind + "|" + (align == null ? DEFAULT : align) + "|" + format;
		CellStyle style = styles.get(key);
		if (style == null) {
			style = wb.createCellStyle();
			style.setVerticalAlignment(VerticalAlignment.CENTER);
			// An unknown or default alignment leaves the horizontal alignment unset, at the
			// workbook default.
			HorizontalAlignment h = align(align);
			if (h != null) {
				style.setAlignment(h);
			}
			if (format != null) {
				style.setDataFormat(wb.createDataFormat().getFormat(format));
			}
			// Runs after the generic settings, so a setup callback can override them.
			setup.accept(style);
			styles.put(key, style);
		}
		return style;
	}

	private static HorizontalAlignment align(String align) {
		if ("left".equalsIgnoreCase(align)) {
			return HorizontalAlignment.LEFT;
		} else if ("center".equalsIgnoreCase(align)) {
			return HorizontalAlignment.CENTER;
		} else if ("right".equalsIgnoreCase(align)) {
			return HorizontalAlignment.RIGHT;
		}
		return null;
	}

	private Font font(boolean bold, short color, boolean underline) {
		// Makes a new font on each call. Callers use it only inside setup callbacks, so one font
		// is made per cached style.
		Font font = wb.createFont();
		font.setBold(bold);
		font.setColor(color);
		if (underline) {
			font.setUnderline(Font.U_SINGLE);
		}
		return font;
	}

	private CellStyle title(String kind, String align, short fontColor) {
		return style(kind, align, null, style -> {
			style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
			style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			style.setBorderTop(BorderStyle.THIN);
			style.setBorderBottom(BorderStyle.THIN);
			style.setBorderLeft(BorderStyle.THIN);
			style.setBorderRight(BorderStyle.THIN);
			style.setFont(font(true, fontColor, false));
		});
	}

	public CellStyle getTitleStyle() {
		return getTitleStyle(DEFAULT);
	}

	public CellStyle getTitleStyle(String align) {
		return title("title", align, IndexedColors.BLACK.getIndex());
	}

	/** 必录字段标题：红色 */
	public CellStyle getTitleMustInputStyle() {
		return title("mustinput", DEFAULT, IndexedColors.RED.getIndex());
	}

	public CellStyle getNameStyle() {
		return style("name", DEFAULT, null);
	}

	public CellStyle getTextStyle() {
		return getTextStyle(DEFAULT);
	}

	/** 文本：单元格格式为文本，引入时按原文读取 */
	public CellStyle getTextStyle(String align) {
		return style("text", align, "@");
	}

	/** 醒目文本：红色加粗（说明行、必录实体） */
	public CellStyle getTextHighLightStyle() {
		return style("highlight", DEFAULT, null, style -> style.setFont(font(true, IndexedColors.RED.getIndex(), false)));
	}

	public CellStyle getDateStyle() {
		return getDateStyle(DEFAULT);
	}

	public CellStyle getDateStyle(String align) {
		return style("date", align, "yyyy-mm-dd");
	}

	public CellStyle getDatetimeStyle() {
		return getDatetimeStyle(DEFAULT);
	}

	public CellStyle getDatetimeStyle(String align) {
		return style("datetime", align, "yyyy-mm-dd hh:mm:ss");
	}

	public CellStyle getDecimalStyle(SXSSFWorkbook wb, Map<String, Object> dataMap) {
		return getDecimalStyle(wb, dataMap, DEFAULT);
	}

	/**
	 * 数值格式取自精度信息（NumberPrecision 的 JSON 或列的 DecimalFormat）：precision 位小数，groupingUsed 时带千分位；
	 * 无精度信息时为常规格式
	 */
	public CellStyle getDecimalStyle(SXSSFWorkbook wb, Map<String, Object> dataMap, String align) {
		if (dataMap == null || dataMap.get("precision") == null) {
			return style("decimal", align, "General");
		}
		// A precision that is not an integer string makes parseInt throw.
		int precision = Integer.parseInt(dataMap.get("precision").toString());
		// Only a Boolean true turns on grouping; the string true does not.
		boolean grouping = Boolean.TRUE.equals(dataMap.get("groupingUsed"));
		StringBuilder format = new StringBuilder(grouping ? "#,##0" : "0");
		// Precision 2 with grouping gives #,##0.00. Precision 0 or below gives #,##0 or 0, with no
		// decimal point.
		if (precision > 0) {
			format.append('.');
			for (int i = 0; i < precision; i++) {
				format.append('0');
			}
		}
		return style("decimal", align, format.toString());
	}

	/** 超链接：蓝色下划线 */
	public CellStyle getHlinkStyle() {
		return style("hlink", DEFAULT, null, style -> style.setFont(font(false, IndexedColors.BLUE.getIndex(), true)));
	}

	public Map<Integer, String> getEntities() {
		return entities;
	}

	public Map<Integer, String> getFieldnames() {
		return fieldnames;
	}

	/**
	 * 从写好的表头读回实体行和字段名行（按列序）
	 */
	public void reference(SXSSFRow entityRow, SXSSFRow nameRow) {
		entities = read(entityRow);
		fieldnames = read(nameRow);
	}

	private static Map<Integer, String> read(SXSSFRow row) {
		Map<Integer, String> values = new LinkedHashMap<>();
		// getLastCellNum is one past the last cell, or -1 for an empty row, in which case nothing
		// is read.
		for (int c = 0; c < row.getLastCellNum(); c++) {
			Cell cell = row.getCell(c);
			// Missing or empty cells are skipped, so the map keys can have gaps. A cell that is
			// not text makes getStringCellValue throw.
			if (cell != null && !cell.getStringCellValue().isEmpty()) {
				values.put(c, cell.getStringCellValue());
			}
		}
		return values;
	}
}
