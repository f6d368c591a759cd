/*
 * Builds an Excel workbook from export formats and JSON records, using a streaming POI workbook.
 * The constructor lays out four header rows per format and its child formats: entity, comment,
 * field name and title. It also adds hidden dropdown lists, column styles and tips, then hands the
 * entity and field-name rows to the style object, which writeData later reads back as
 * column-to-name maps. handleData rewrites a record's JSON in place, and formatData passes
 * decimals to the precision formatter, so that writeData can turn each value into cell text or a
 * number. writeData fills one record per call, recurses into child-entity arrays and, under
 * fillParent, copies the parent's cells down. Rows leave memory only through flush, and clear also
 * writes the sheet dimension from the header width and row count.
 */
package kd.bos.mvc.export;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.datamodel.ORMUtil;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.InteTimeZone;
import kd.bos.service.metadata.export.ExportWriterFormat;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.util.ExcelHelper;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFDrawing;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDataValidation;
import org.apache.poi.xssf.usermodel.XSSFHyperlink;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTWorksheet;

/**
 * 导出单据列表
 */
public class ListDataExporter extends ExcelWriter {

	/**
	 * One precision formatter serves every formatData call.
	 */
	private ExportDecimalFieldFormat decimalFieldFormat = new ExportDecimalFieldFormat();

	/**
	 * Style key passed to getTitleStyle for the titles of optional columns; mandatory columns use
	 * the must-input style instead.
	 */
	private static final String DEFAULT = "default";

	/**
	 * Resource group for every localized string this class loads through ResManager.
	 */
	private static final String BOS_EXPORT = "bos-export";
	private static Log log = LogFactory.getLog(ListDataExporter.class);
	/**
	 * Created on the first flex field from the root entity's name and reused for every later
	 * record, so one exporter serves a single bill type.
	 */
	private FlexEntityTypeReader flexEntityTypeReader;
	/**
	 * Caches the trimmed basedata type per flex and attribute pair, keyed as
	 * flexName_attributeName, so its metadata is built once.
	 */
	private Map<String, BasedataEntityType> flexRefBDTypes = new HashMap<>();
	/**
	 * Caches loaded basedata records by entity name and then by id, so a flex value repeated
	 * across records is loaded once.
	 */
	private Map<String, Map<Object, DynamicObject>> flexBasedataObjs = new HashMap<>();

	/**
	 * headerOffset is threaded through writeHeader for each top-level format, so each format
	 * starts after the columns of the previous ones; the final value is the header width that
	 * clear uses for the sheet dimension.
	 */
	public ListDataExporter(String sheetName, List<ExportWriterFormat> formats, boolean fillParent) {
		// A window of -1 turns off automatic flushing, so every row stays reachable until flush;
		// writeData relies on this when it reads parent cells back to copy them down.
		wb = new SXSSFWorkbook(-1);
		wb.setCompressTempFiles(true);
		styles = new ExportSheetStyle(wb);
		sheet = wb.createSheet(sheetName);
		// Dropdown item lists go to this extra sheet, in the same column index as their field,
		// because validation formulas refer to it by name.
		dropdownSheet = wb.createSheet("dropdown_items_sheet");
		Map<Integer, String> propDisplayNames = new HashMap<>();
		for (ExportWriterFormat format : formats) {
			headerOffset = writeHeader(wb, sheet, dropdownSheet, styles, format, propDisplayNames, headerOffset,
					fillParent);
		}
		if (styles.getEntities() == null || styles.getFieldnames() == null) {
			// This must run before the fillParent removal below, which deletes rows 1 to 3.
			styles.reference(getRow(sheet, fillParent ? 3 : 0), getRow(sheet, 2));
		}
		// 隐藏下拉项数据页
		int dropdownItemsSheetIndex = wb.getSheetIndex("dropdown_items_sheet");
		// getSheetIndex gives -1 for an unknown name, so the sheet is hidden only when it exists.
		if (dropdownItemsSheetIndex >= 0) {
			wb.setSheetHidden(dropdownItemsSheetIndex, true);
		}
		// 删掉用于识别的数据行
		if (fillParent) {
			// Under fillParent the title already sits in row 0, and rows 1 to 3 served only to
			// build the header.
			sheet.removeRow(sheet.getRow(1));
			sheet.removeRow(sheet.getRow(2));
			sheet.removeRow(sheet.getRow(3));
		}
	}

	public ExportSheetStyle getStyles() {
		return styles;
	}

	public CellStyle getDecimalStyle(Map<String, Object> dataMap) {
		return styles.getDecimalStyle(wb, dataMap);
	}

	/**
	 * Rejects row indexes of 0x100000 (1048576) and above, the xlsx row limit, with a localized
	 * error asking for narrower filters; otherwise returns the existing row or creates it.
	 */
	public SXSSFRow getRow(int rowIndex) {
		if (rowIndex >= 0x100000) {
			throw new KDBizException(
					ResManager.loadKDString("本次需要导出的总数据行数超出Excel文件最大行数1048576行，请合理设置过滤条件，分批导出。",
							"ListDataExporter_0", BOS_EXPORT, new Object[0]));
		}
		SXSSFRow row = sheet.getRow(rowIndex);
		if (row == null) {
			row = sheet.createRow(rowIndex);
		}
		return row;
	}

	public SXSSFCell createCell(SXSSFRow row, int column, CellStyle style) {
		SXSSFCell cell = row.createCell(column);
		cell.setCellStyle(style);
		return cell;
	}

	private ExportSheetStyle styles;
	private SXSSFSheet sheet;
	private SXSSFSheet dropdownSheet;
	/**
	 * Total header column count, advanced by writeHeader once per top-level format.
	 */
	private int headerOffset = 0;

	/**
	 * Returns ".NAME" for each Lang constant, in enum order.
	 */
	private List<String> getLangEndFix() {
		List<String> langs = new ArrayList<>(10);
		for (Lang lang : Lang.values()) {
			langs.add("." + lang.name());
		}
		return langs;
	}

	/**
	 * Writes one format's columns starting at fmt.col plus preOffset, then the columns of each
	 * child format, and returns the resulting offset. Fields of type basedata, flex, multilang and
	 * largetext spread over several columns through splitColumn; every other field takes one
	 * column. The entity cell holds "displayName # name", which writeData later splits on " # " to
	 * find a child's JSON key.
	 */
	private static int writeHeader(SXSSFWorkbook wb, SXSSFSheet sheet, SXSSFSheet dropdownSheet,
			ExportSheetStyle styles, ExportWriterFormat fmt, Map<Integer, String> propDisplayNames, int preOffset,
			boolean fillParent) {
		// Header rows are 0 entity, 1 comment, 2 field name and 3 title. Under fillParent the
		// title and entity rows swap.
		SXSSFRow entityRow = getRow(sheet, fillParent ? 3 : 0);
		SXSSFRow commentRow = getRow(sheet, 1);
		SXSSFRow nameRow = getRow(sheet, 2);
		int titleRowIndex = fillParent ? 0 : 3;
		SXSSFRow titleRow = getRow(sheet, titleRowIndex);
		// Hidden rows keep their values in the file; only their display is suppressed.
		if (fmt.getHideFieldRow()) { // 隐藏实体行、备注行和字段名行
			entityRow.setHidden(Boolean.TRUE);
			commentRow.setHidden(Boolean.TRUE);
			nameRow.setHidden(Boolean.TRUE);
		}
		CellStyle cellStyle = (fmt.displayName != null && fmt.displayName.startsWith("*") ? styles.getTextHighLightStyle()
				: styles.getTitleStyle());
		createCell(wb, entityRow, fmt.col + preOffset, cellStyle)
				.setCellValue(fmt.displayName + " # " + fmt.name);
		// offset counts columns past fmt.col; a plain field moves it by one, and a split field
		// moves it by its number of split columns.
		int offset = preOffset;
		for (int i = 0; i < fmt.fields.size(); ++i) {
			String fieldName = fmt.fields.get(i);
			Map<String, Object> property = (Map) fmt.properties.get(fieldName);
			boolean mustInput = false;
			Object inputType = null;
			int defaultColWidth = 0;
			if (property != null) {
				mustInput = Boolean.TRUE.equals(property.get("MustInput"));
				inputType = property.get("InputType");
				// Id columns store names such as "org.id" as "org_id". writeData turns a trailing
				// "_id" back into ".id" before looking up the property.
				if ("id".equals(inputType) || "pid".equals(inputType)) {
					fieldName = fieldName.replace('.', '_');
				} else if (inputType instanceof JSONArray) { // 下拉项
					List<String> items = new ArrayList<>();
					((JSONArray) inputType).forEach(obj -> items.add(obj.toString().split(" # ", -1)[0]));
					// Multi-select combos get no list validation, since such a cell can hold
					// several comma-separated labels.
					if (!items.isEmpty() && !"MulComboProp".equals(property.get("PropType"))) { // 多选下拉项不写数据校验
						int currCol = fmt.col + offset;
						// Items run down the dropdown sheet from row 0 in the field's own column,
						// which matches the 1-based range that createDropdownList refers to.
						for (int j = 0; j < items.size(); j++) {
							getRow(dropdownSheet, j).createCell(currCol).setCellValue(items.get(j));
						}
						createDropdownList(sheet, currCol, items);
					}
				} else if ("date".equals(inputType)) {
					// Date and datetime columns pass a default width of 60 or 80 to
					// calcColumnWidth, which scales it; for example, 60 becomes 60*256/8*2 = 3840
					// width units.
					defaultColWidth = 60;
					sheet.setDefaultColumnStyle(fmt.col + offset, styles.getDateStyle());
				} else if ("datetime".equals(inputType)) {
					defaultColWidth = 80;
					sheet.setDefaultColumnStyle(fmt.col + offset, styles.getDatetimeStyle());
				} else if ("decimal".equals(inputType)) {
					sheet.setDefaultColumnStyle(fmt.col + offset,
							styles.getDecimalStyle(wb, (Map) property.get("DecimalFormat")));
				} else if ("basedata".equals(inputType) || "flex".equals(inputType) || "multilang".equals(inputType)
						|| "largetext".equals(inputType)) { // 拆列
					// Split fields write their own name, title, width and comment, so the loop
					// skips the single-column code below.
					offset = splitColumn(wb, sheet, nameRow, titleRow, commentRow, styles, fmt, property, fieldName,
							offset, titleRowIndex, propDisplayNames, mustInput, fillParent, defaultColWidth);
					continue;
				} else {
					sheet.setDefaultColumnStyle(fmt.col + offset, styles.getTitleStyle()); // 统一文本
				}
				// Only fields with a property map get a column style and a comment; fields without
				// metadata get a name and an empty title.
				writeComment(wb, commentRow, fmt, styles, property, offset);
			}
			String caption = "";
			if (property != null) {
				String displayName = (String) property.get("DisplayName");
				if (fmt.getExchangeNameAndMark() && StringUtils.isNotBlank(property.get("EntityDescription"))) {
					displayName = (String) property.get("EntityDescription");
				}
				// Mandatory fields get a "*" prefix. Under name/mark exchange, a non-blank entity
				// description replaces the display name as the title.
				caption = (mustInput ? "*" : "") + displayName;
			}
			createCell(wb, nameRow, fmt.col + offset, styles.getTitleStyle()).setCellValue(fieldName); // 字段名称
			SXSSFCell cell = createCell(wb, titleRow, fmt.col + offset,
					mustInput ? styles.getTitleMustInputStyle() : styles.getTitleStyle(DEFAULT)); // 导出标题
			cell.setCellValue(caption);
			// Column 0 keeps the width that buildTips sets for the instructions block, so
			// per-field widths apply only to later columns.
			if (fmt.col + offset != 0 && property != null) { // 第0列的宽度固定
				Object colWidth = property.get(COLWIDTH_KEY);
				int designatedColWidth = colWidth instanceof Integer ? (int) colWidth : 0;
				sheet.setColumnWidth(fmt.col + offset, calcColumnWidth(caption, defaultColWidth, designatedColWidth));
			}

			// The InputDesc text becomes a hover comment on the title cell.
			if (property != null && property.containsKey("InputDesc")) { // 设置提示信息
				String tip = (String) property.getOrDefault("InputDesc", "");
				bindCellTip(sheet, cell, fmt.col + offset, titleRowIndex, tip);
			}
			offset++;
		}

		// Child formats go through the same routine, each from its own fmt.col, and their returned
		// offsets are added to this one.
		for (ExportWriterFormat wr : fmt.next) {
			offset += writeHeader(wb, sheet, dropdownSheet, styles, wr, propDisplayNames, preOffset, fillParent);
		}
		return offset;
	}

	/**
	 * 基础资料/辅助资料/多语言/大文本字段拆列
	 *
	 * @return 拆列后的列偏移
	 */
	private static int splitColumn(SXSSFWorkbook wb, SXSSFSheet sheet, SXSSFRow nameRow, SXSSFRow titleRow,
			SXSSFRow commentRow, ExportSheetStyle styles, ExportWriterFormat fmt, Map<String, Object> property,
			String fieldName, int offset, int titleRowIndex, Map<Integer, String> propDisplayNames, boolean mustInput,
			boolean fillParent, int defaultColWidth) {
		// The three lists share indexes: entry j gives the field name, title and optional tip of
		// split column j. Without a split list the field takes no column, and offset comes back
		// unchanged.
		List<String> splitCols = (List) fmt.flexColumn.get(fieldName);
		List<String> splitColDisplayNames = (List) fmt.flexColumnDisplay.get(fieldName);
		List<String> splitColDesc = (List) fmt.flexColumnDesc.get(fieldName);
		if (splitCols != null) {
			for (int j = 0; j < splitCols.size(); ++j) { // 拆列
				int colIndex = fmt.col + offset;
				String displayName = splitColDisplayNames.get(j);
				// Under exchange the first column shows the entity description as its title. The
				// original display name is stored in the property map as "splitColumnName", and
				// writeComment shows it in the comment row.
				if (j == 0 && fmt.getExchangeNameAndMark()
						&& StringUtils.isNotBlank(property.get("EntityDescription"))) {
					property.put("splitColumnName", displayName); // 原字段名（用于备注显示）
					displayName = (String) property.get("EntityDescription");
				}
				// Records the shown title per absolute column; only split columns are recorded
				// here.
				propDisplayNames.put(colIndex, displayName);
				// Only the first split column gets the "*" and the must-input style.
				String caption = (j == 0 && mustInput ? "*" : "") + displayName;
				sheet.setDefaultColumnStyle(colIndex, styles.getTitleStyle());
				createCell(wb, nameRow, fmt.col + offset, styles.getNameStyle()).setCellValue(splitCols.get(j)); // 字段名称
				SXSSFCell cell = createCell(wb, titleRow, colIndex, (j == 0 && mustInput ? styles.getTitleMustInputStyle()
						: styles.getTitleStyle(DEFAULT))); // 导出标题
				cell.setCellValue(caption);
				// A tip list shorter than the column list leaves the later columns without a tip.
				if (j < splitColDesc.size()) { // 设置提示信息
					bindCellTip(sheet, cell, fmt.col + offset, titleRowIndex, splitColDesc.get(j));
				}

				// Every split column uses the field's ColWidth when it is set; for example, 100
				// gives 3200 units.
				Object colWidth = property.get(COLWIDTH_KEY);
				int designatedColWidth = colWidth instanceof Integer ? (int) colWidth : 0;
				sheet.setColumnWidth(fmt.col + offset, calcColumnWidth(caption, defaultColWidth, designatedColWidth));

				// The comment row gets one entry per field, at its first column.
				if (j == 0) {
					writeComment(wb, commentRow, fmt, styles, property, offset);
				}
				offset++;
			}
		}
		return offset;
	}

	/**
	 * getColumnLabel is 1-based, hence currCol + 1. For example, column index 2 yields "C", and
	 * three items give the formula dropdown_items_sheet!$C$1:$C$3. The validation covers
	 * zero-based rows 4 to 10000 of that column, below the four header rows.
	 */
	private static void createDropdownList(SXSSFSheet sheet, int currCol, List<String> items) {
		String currColLabel = getColumnLabel(currCol + 1);
		// The data for the dropdown list will be on the sheet with the name 'dropdown_items_sheet'
		String strFormula = String.format("dropdown_items_sheet!$%s$%d:$%s$%d", currColLabel, 1, currColLabel,
				items.size());
		DataValidationHelper helper = sheet.getDataValidationHelper();
		CellRangeAddressList addressList = new CellRangeAddressList(4, 10000, currCol, currCol);
		DataValidationConstraint constraint = helper.createFormulaListConstraint(strFormula);
		DataValidation dataValidation = helper.createValidation(constraint, addressList);
		// XSSF validations get the suppress flag set to true and show an error box for values
		// outside the list; other implementations get the flag set to false.
		if (dataValidation instanceof XSSFDataValidation) {
			dataValidation.setSuppressDropDownArrow(true);
			dataValidation.setShowErrorBox(true);
		} else {
			dataValidation.setSuppressDropDownArrow(false);
		}
		// And finally add the validation to the worksheet
		sheet.addValidationData(dataValidation);
	}

	/**
	 * A blank tip adds nothing. Otherwise the comment box is anchored from the cell's column and
	 * row to two columns right and three rows down; each call asks the sheet for its drawing
	 * patriarch first.
	 */
	private static void bindCellTip(SXSSFSheet sheet, SXSSFCell cell, int colSeq, int rowSeq, String tip) {

		if (StringUtils.isBlank(tip)) {
			return;
		}
		SXSSFDrawing p = sheet.createDrawingPatriarch();
		Comment comment = p.createCellComment(new XSSFClientAnchor(0, 0, 0, 0, (short) colSeq, rowSeq,
				(short) colSeq + 2, rowSeq + 3));
		comment.setString(new XSSFRichTextString(tip));
		cell.setCellComment(comment);
	}

	private static void writeComment(SXSSFWorkbook wb, SXSSFRow commentRow, ExportWriterFormat fmt,
			ExportSheetStyle styles, Map<String, Object> property, int offset) {
		// Under exchange the title row already shows the description, so the comment row shows the
		// original name instead: the stored split-column name, or else the display name.
		String entityDesc = (String) property.get("EntityDescription");
		if (fmt.getExchangeNameAndMark() && StringUtils.isNotBlank(entityDesc)) {
			entityDesc = StringUtils.isNotBlank(property.get("splitColumnName"))
					? (String) property.get("splitColumnName")
					: (String) property.get("DisplayName"); // 拆列的字段备注显示原始字段名
		}
		// The sheet's first column holds the general instructions followed by this field's
		// description, not the description alone.
		if (fmt.col + offset == 0) {
			StringBuilder tips = buildTips(fmt, commentRow, entityDesc, property);
			CellStyle textHighLightStyle = styles.getTextHighLightStyle();
			// Top alignment and wrapping let the multi-line instructions show in full in the
			// enlarged comment row.
			textHighLightStyle.setVerticalAlignment(VerticalAlignment.TOP);
			textHighLightStyle.setWrapText(true);
			createCell(wb, commentRow, 0, textHighLightStyle).setCellValue(tips.toString());
		} else {
			if (StringUtils.isNotBlank(entityDesc)) {
				createCell(wb, commentRow, fmt.col + offset, styles.getTextStyle()).setCellValue(entityDesc);
			}
		}
	}

	/**
	 * Collects two fixed instruction lines, a SetNULL line when the format allows clearing, and
	 * the description after a separator. It also sizes the comment row and column 0 to fit the
	 * text.
	 */
	private static StringBuilder buildTips(ExportWriterFormat fmt, SXSSFRow commentRow, String entityDesc,
			Map<String, Object> property) {
		StringBuilder strb = new StringBuilder();
		List<String> tips = new ArrayList<>(8);
		tips.add(ResManager.loadKDString("1、请将鼠标移到灰色标题行查看字段录入要求", "ListDataExporter_1", BOS_EXPORT, new Object[0]));
		tips.add(ResManager.loadKDString("2、红色带星号（*）的字段为必录字段 ", "ListDataExporter_2", BOS_EXPORT, new Object[0]));
		if (fmt.getEnableSetNull()) {
			tips.add("#SetNULL（启用单元格输入NULL清空字段）");
		}
		if (StringUtils.isNotBlank(entityDesc)) {
			tips.add("-----------");
			tips.add(entityDesc);
		}
		int radit = addTips(strb, tips);
		// Only the length of the longest line is used, for the column width, so which of two
		// equally long lines is picked makes no difference.
		Optional<String> maxLengthStr = tips.stream().max((o1, o2) -> {
			if (o1.length() > o2.length()) {
				return 1;
			} else {
				return -1;
			}
		});
		// Row height is the line count times the default height; for example, five lines give five
		// default row heights.
		commentRow.setHeightInPoints(radit * commentRow.getSheet().getDefaultRowHeightInPoints());
		Object colWidth = property.get(COLWIDTH_KEY);
		int designatedColWidth = colWidth instanceof Integer ? (int) colWidth : 0;
		// Column 0 is sized to the longest instruction line unless ColWidth is set.
		commentRow.getSheet().setColumnWidth(0, calcColumnWidth(maxLengthStr.orElse(""), 0, designatedColWidth));
		return strb;
	}

	/**
	 * Joins the tips with CRLF and drops the final separator, then returns the line count.
	 * buildTips always passes at least two lines, so the delete never runs on an empty builder.
	 */
	private static int addTips(StringBuilder strb, List<String> tips) {
		for (String tip : tips) {
			strb.append(tip).append("\r\n");
		}
		strb.delete(strb.length() - "\r\n".length(), strb.length());
		return tips.size();
	}

	/**
	 * Letters for one base-26 digit, with A at index 0.
	 */
	private static final String[] sources = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	/**
	 * Turns a 1-based column number into letters without a zero digit, so a remainder of 0 means Z
	 * and borrows from the next place. Traces: 1 gives A, 26 gives Z, 27 gives AA (remainder 1
	 * gives A, then (27-1)/26-1 = 0 gives A), and 52 gives AZ.
	 */
	private static String getColumnLabel(int columnNo) {
		StringBuilder sb = new StringBuilder(5);
		int remainder = columnNo % 26;
		if (remainder == 0) {
			sb.append('Z');
			remainder = 26;
		} else {
			sb.append(sources[remainder - 1]);
		}
		while ((columnNo = (columnNo - remainder) / 26 - 1) > -1) {
			remainder = columnNo % 26;
			sb.append(sources[remainder]);
		}
		return sb.reverse().toString();
	}

	private static final int MAX_CELLCONTENT_LENGTH = Short.MAX_VALUE;

	/**
	 * 计算列宽
	 *
	 * @param designatedColWidth 设置的列宽
	 */
	private static int calcColumnWidth(String caption, int defColWidth, int designatedColWidth) {
		// A set ColWidth wins and is multiplied by 32; for example, 100 gives 3200 units of 1/256
		// character.
		if (designatedColWidth > 0) {
			return designatedColWidth * 32;
		}
		int colWidth = 0;
		try {
			// The width is otherwise the larger of the scaled default and 256 units per GBK byte
			// plus 12 characters of padding. GBK counts a Chinese character as two bytes, so such
			// text gets double room; for example, "Name" with no default gives 256*(4+12) = 4096.
			colWidth = Math.max((defColWidth == 0 ? 0 : ((defColWidth * 256) / 8) * 2),
					256 * (caption.getBytes("GBK").length + 12)); // 中文宽度2、英文宽度1
		} catch (UnsupportedEncodingException e) {
			colWidth = 256 * (caption.getBytes(StandardCharsets.UTF_8).length + 8); // 一个汉字占3个字节，中文宽度2、英文宽度1
		}
		// The cap of 51200 units equals 200 characters.
		return Math.min(colWidth, 51200); // 文本列最大宽度
	}

	/**
	 * Key of the number entry in basedata and flex value maps.
	 */
	private static final String NUMBER = "number";

	/**
	 * Property-map key of a field's set column width.
	 */
	private static final String COLWIDTH_KEY = "ColWidth";

	/**
	 * Writes one record into rowIndex and returns the number of rows its child records used from
	 * that row, or 0 when it has none. Columns come from the field-name map that the constructor
	 * captured, so a column missing from it is not written. Values become display text, numbers or
	 * date-styled strings according to each field's InputType.
	 */
	public int writeData(JSONObject data, int rowIndex, ExportWriterFormat fmt, boolean existAttachments,
			String attachment, boolean fillParent) throws Exception {
		Map<Integer, String> entities = styles.getEntities();
		Map<Integer, String> fieldnames = styles.getFieldnames();
		SXSSFRow row = getRow(sheet, rowIndex);
		int flexRowCount = 0;
		// last is the first column after fmt.col that starts another entity, or one past the final
		// field column, so this call writes only its own entity's columns.
		int last = getLastCellNum(sheet, entities, fmt.col + 1, getLastFieldNameCellNum(fieldnames));
		// The loop stops at the first column with no field name, and it does not run at all when
		// the format has no properties.
		for (int startCol = fmt.col; startCol < last && !fmt.properties.isEmpty()
				&& fieldnames.get(startCol) != null; ++startCol) {
			String fullName = fieldnames.get(startCol);
			String fullFieldName = fullName;
			String fieldName = fullName;
			// Only the part before the first dot selects the property. For example, "creator.name"
			// looks up "creator", and "org_id" looks up "org.id".
			if (StringUtils.isNotBlank(fullName)) {
				fieldName = fullFieldName.split("\\.")[0];
				if (fieldName.endsWith("_id")) {
					fieldName = fieldName.substring(0, fieldName.length() - 3) + ".id";
				}
			}
			Map<String, Object> property = (Map) fmt.properties.get(fieldName);
			Object dataKeyObj = property.get("DataKey");
			Object inputType = property.get("InputType");
			// Id columns read the record's own "id" key, whatever the column name is.
			Object dataObj = "id".equals(inputType) ? data.get("id") : data.get(fieldName);
			String val = "";
			if (dataObj != null) {
				if (dataObj instanceof Boolean) {
					// Booleans export as the localized yes or no word.
					val = Boolean.TRUE.equals(dataObj)
							? ResManager.loadKDString("是", "ListDataExporter_4", BOS_EXPORT, new Object[0])
							: ResManager.loadKDString("否", "ListDataExporter_5", BOS_EXPORT, new Object[0]);
				} else if (dataObj instanceof BigDecimal) {
					// toPlainString avoids exponent notation; for example, 1E+3 is written as
					// "1000".
					val = ((BigDecimal) dataObj).toPlainString();
				} else if (StringUtils.isBlank(dataKeyObj)) { // 简单字段
					val = dataObj.toString();
					if (inputType instanceof JSONArray) { // 下拉项，导出描述
						JSONArray inputArrType = (JSONArray) inputType;
						List<String> valDesc = new ArrayList<>();
						// A multi-select value is a comma list. Each item whose value part is in
						// it adds its label, so "A,B" yields the labels of A and B joined by a
						// comma. A single combo stops at its first match.
						List<String> valSplit = Arrays.asList(val.split(","));
						String propType = (String) property.get("PropType");
						boolean isMulCombo = "MulComboProp".equals(propType);
						for (int i = 0; i < inputArrType.size(); i++) {
							String[] item = inputArrType.getString(i).split(" # ", -1);
							if (item.length > 1 && (isMulCombo ? valSplit.contains(item[1]) : item[1].equals(val))) {
								valDesc.add(item[0]);
								if (!isMulCombo) {
									break;
								}
							}
						}
						// With no matching item the raw value is kept.
						if (!valDesc.isEmpty()) {
							val = String.join(",", valDesc);
						}
					}
				} else { // 复杂类型字段
					if (dataObj instanceof Map) { // 基础资料/辅助资料
						String dataKey = "";
						if (dataKeyObj instanceof String) {
							dataKey = (String) dataKeyObj;
						} else { // 取字段全名中第一个.之后的部分
							if (fullFieldName.indexOf('.') > 0) {
								dataKey = fullFieldName.substring(fullFieldName.indexOf('.') + 1);
							}
						}
						// A dotted key walks nested maps, and the walk stops early when a level is
						// not a map; a null result becomes a null cell value.
						if (dataKey.indexOf('.') >= 0) {
							String[] dkeys = dataKey.split("\\.");
							Object tempVal = ((Map) dataObj).get(dkeys[0]); // 先取dkeys[0]的值，再逐级取子级字段值
							for (int i = 1; i < dkeys.length && tempVal instanceof Map; i++) {
								tempVal = ((Map) tempVal).get(dkeys[i]);
							}
							val = tempVal == null ? null : tempVal.toString();
						} else {
							Object dataVal = ((Map) dataObj).get(dataKey);
							// Each attribute takes three columns: its name, then number and name
							// for a basedata value, or an empty column and the text for a plain
							// value. The write order follows the map's iteration order.
							if ("flex".equals(inputType)) { // 辅助资料：每个属性1列名称，2列值（编码、名称）
								HashMap<String, Object> flexData = (HashMap<String, Object>) dataObj;
								int flexStartCol = startCol;
								for (Map.Entry<String, Object> entry : flexData.entrySet()) {
									createCell(wb, row, flexStartCol, styles.getTextStyle()).setCellValue(entry.getKey());
									flexStartCol++;
									// 辅助属性字段的值有可能是object
									Object flexValue = entry.getValue();
									if (flexValue instanceof Map) {
										Map flexMap = (Map) flexValue;
										createCell(wb, row, flexStartCol, styles.getTextStyle()).setCellValue(
												flexMap.get(NUMBER) == null ? "" : flexMap.get(NUMBER).toString());
										flexStartCol++;
										createCell(wb, row, flexStartCol, styles.getTextStyle()).setCellValue(
												flexMap.get(NAME_KEY) == null ? "" : flexMap.get(NAME_KEY).toString());
										flexStartCol++;
									} else {
										flexStartCol++;
										createCell(wb, row, flexStartCol, styles.getTextStyle())
												.setCellValue(String.valueOf(flexValue));
										flexStartCol++;
									}
								}
								// A flex field always spans 24 columns, whatever it wrote, so the
								// next field starts after that block.
								startCol = startCol + 23; // 辅助资料共占24列，循环步进再前进1列
								continue;
							}

							// 多语言类型处理非默认语言
							if ("multilang".equals(inputType)) {
								// For multilang columns the part after the first dot of the column
								// name selects the map key.
								dataVal = ((Map) dataObj).get(fullName.split("\\.")[1]);
							}
							val = dataVal == null ? "" : "" + dataVal;
						}
					} else if (dataObj instanceof List) {
						if (dataObj == null || ((List) dataObj).isEmpty()) {
							// nothing to do
						} else {
							String dataKey = "";
							if (dataKeyObj instanceof String) {
								// A DataKey array holds two keys: index 1 feeds the ".name" column
								// and index 0 the value column. An array with fewer than two
								// entries leaves the key empty.
								dataKey = (String) dataKeyObj;
							} else if (dataKeyObj instanceof JSONArray && ((JSONArray) dataKeyObj).size() > 1) {
								// 自定义DataKey时：0 对应值，1 对应显示名称（.name列）
								dataKey = fullName.endsWith(".name") ? ((JSONArray) dataKeyObj).getString(1)
										: ((JSONArray) dataKeyObj).getString(0);
							}
							List<Object> listData = (List<Object>) dataObj;
							String[] subKeys = dataKey.split("\\.");
							// Each item is prefixed with a comma and the leading one is removed
							// afterwards; for example, [{number:A},{number:B}] with key "number"
							// gives ",A,B" and then "A,B".
							StringBuilder sb = new StringBuilder(val);
							for (Object item : listData) {
								sb.append(',').append((item instanceof Map) ? get((Map) item, subKeys) : item);
							}
							val = sb.toString();
							if (val.startsWith(",")) {
								val = val.substring(1);
							}
						}
					}
				}
			}
			if ("time".equals(inputType)) {

				// Time values are integer seconds, written as HH:mm:ss text.
				createCell(wb, row, startCol, styles.getTextStyle()).setCellValue(formatTimeStr((Integer) dataObj));
			} else if ("date".equals(inputType)) {
				// Date values arrive as strings already formatted by handleData and are written as
				// text with the date style.
				createCell(wb, row, startCol, styles.getDateStyle()).setCellValue((String) dataObj);
			} else if ("datetime".equals(inputType)) {
				createCell(wb, row, startCol, styles.getDatetimeStyle()).setCellValue((String) dataObj);
			} else if ("decimal".equals(inputType)) {
				// A precision object or map is read as JSON, and its "result" becomes a
				// BigDecimal, defaulting to 0.
				if (dataObj instanceof NumberPrecision || dataObj instanceof Map) { // 有精度映射为数值类型
					JSONObject dataMap = (JSONObject) JSONObject.toJSON(dataObj);
					BigDecimal decimal = new BigDecimal (dataMap.getOrDefault("result", 0).toString());
					// Up to 15 significant digits the value is written as a number with its own
					// precision style. dataObj is cleared so that the text fallback below is
					// skipped.
					if (!isDecimalTooBig(decimal.toString())) { // 过长会丢失精度
							createCell(wb, row, startCol, styles.getDecimalStyle(wb, dataMap))
								.setCellValue(decimal.doubleValue());
							dataObj = null;
					} else { // 输出原始值
						// A map that is too big is replaced by the parsed decimal, so the text
						// cell shows the number and not the map.
						if (dataObj instanceof Map) {
							dataObj = decimal;
						}
					}
				}
				if (dataObj != null) {
					createCell(wb, row, startCol, styles.getTextStyle()).setCellValue(dataObj.toString());
				}
			} else { // 统一文本
				// Short.MAX_VALUE is 32767, the per-cell character limit in Excel. Longer values
				// are replaced by an error text ending with the limit.
				if (val != null && val.length() > MAX_CELLCONTENT_LENGTH) { // 超出单元格支持的最大长度
					val = ResManager.loadKDString("ERROR:数据长度超过单元格支持的最大长度", "ListDataExporter_6", BOS_EXPORT,
							new Object[0]) + MAX_CELLCONTENT_LENGTH;
				}
				createCell(wb, row, startCol, styles.getTextStyle()).setCellValue(val);
			}
		}
		// The attachment cell sits just past the last field column. Its text, a localized prefix
		// plus the record id, is also the FILE hyperlink address.
		if (existAttachments && StringUtils.isNotBlank(attachment)) {
			SXSSFCell cell = createCell(wb, row, getLastFieldNameCellNum(fieldnames) + 1, styles.getTextStyle());
			String zip_attach_url = ResManager.loadKDString("附件-", "ListDataExporter_7", BOS_EXPORT, new Object[0]) + data.getString("id");
			cell.setCellValue(zip_attach_url);
			XSSFHyperlink link = (XSSFHyperlink) wb.getCreationHelper().createHyperlink(HyperlinkType.FILE);
			link.setAddress(zip_attach_url);
			cell.setHyperlink(link);
			bindCellTip(sheet, cell, getLastFieldNameCellNum(fieldnames) + 1, rowIndex,
					ResManager.loadKDString("预览时请将附件压缩包解压为当前目录下的同名文件夹",
							"ListDataExporter_8", BOS_EXPORT, new Object[0])); // 设置提示信息
			cell.setCellStyle(styles.getHlinkStyle());
		}
		int maxOffset = 0;
		new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (ExportWriterFormat wr : fmt.next) { // 从表
			// The child entity's JSON key is the part after " # " in its header cell, and children
			// absent from the record are skipped.
			String entityName = entities.get(wr.col);
			if (entityName != null) {
				entityName = entityName.split(" # ")[1];
			}
			if (!data.containsKey(entityName))
				continue;
			JSONArray subData = data.getJSONArray(entityName);
			int offset = 0;
			for (int i = 0; i < subData.size(); i++) {
				int subOffset = writeData(subData.getJSONObject(i), rowIndex + offset, wr, false, null, fillParent);
				// A child record that used no extra rows still takes one row, so the next child
				// record lands below it.
				if (subOffset == 0) {
					++offset;
				} else {
					offset += subOffset;
				}
			}
			if (maxOffset < offset)
				maxOffset = offset;
		}
		// flexRowCount stays 0 here, so the row count is the tallest child block.
		int rowCount = Math.max(flexRowCount, maxOffset);
		// 父值写多行
		if (fillParent && rowCount > 1) {
			for (int f = 1; f < rowCount; f++) {
				SXSSFRow fillRow = getRow(sheet, rowIndex + f);
				for (int t = fmt.col; t < last; ++t) {
					copyCell(fillRow, t, row.getCell(t));
				}
			}
		}
		return rowCount;
	}

	/**
	 * 添加超链接
	 */
	public void writeAttachLink(int rowIndex, int col, String linkText) {
		// Writes linkText both as the cell text and as a FILE hyperlink address, as the attachment
		// cell in writeData does; the hyperlink style is applied last.
		SXSSFRow row = getRow(sheet, rowIndex);
		SXSSFCell cell = createCell(wb, row, col, styles.getTextStyle());
		cell.setCellValue(linkText);

		XSSFHyperlink link = (XSSFHyperlink) wb.getCreationHelper().createHyperlink(HyperlinkType.FILE);
		link.setAddress(linkText);
		cell.setHyperlink(link);
		bindCellTip(sheet, cell, col, rowIndex,
				ResManager.loadKDString("预览时请将附件压缩包解压为当前目录下的同名文件夹",
						"ListDataExporter_8", BOS_EXPORT, new Object[0])); // 设置提示信息
		cell.setCellStyle(styles.getHlinkStyle());
	}

	private Integer getLastFieldNameCellNum(Map<Integer, String> fieldnames)
			throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
		// Reads the private "tail" entry of the map by reflection. getDeclaredField searches only
		// the runtime class, so this needs a map whose class declares "tail", as
		// java.util.LinkedHashMap does. The result is the last inserted key plus one; for example,
		// 12 gives 13.
		Field tail = fieldnames.getClass().getDeclaredField("tail");
		tail.setAccessible(true);
		return ((Integer) ((java.util.Map.Entry) tail.get(fieldnames)).getKey()) + 1;
	}

	/**
	 * Used by copyCell to write date-formatted numbers as text.
	 */
	private SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Copies the value and style of a parent cell into a fill row. A null source cell is skipped,
	 * and a cell of any other type gets an empty styled cell.
	 */
	public void copyCell(SXSSFRow fillRow, int col, SXSSFCell oldCell) {
		if (oldCell == null)
			return;
		Cell newCell = createCell(wb, fillRow, col, oldCell.getCellStyle());
		if (ExcelHelper.cellEqual(oldCell.getCellType(), CellType.STRING)) {
			newCell.setCellValue(oldCell.getStringCellValue());
		} else if (ExcelHelper.cellEqual(oldCell.getCellType(), CellType.NUMERIC)) {
			// Date-formatted numbers are copied as "yyyy-MM-dd HH:mm:ss" text, not as serial
			// numbers.
			if (HSSFDateUtil.isCellDateFormatted(oldCell)) {
				Date dt = HSSFDateUtil.getJavaDate(oldCell.getNumericCellValue());
				newCell.setCellValue(sFormat.format(dt));
			} else {
				newCell.setCellValue(oldCell.getNumericCellValue());
			}
		} else if (ExcelHelper.cellEqual(oldCell.getCellType(), CellType.BOOLEAN)) {
			newCell.setCellValue(oldCell.getBooleanCellValue());
		} else if (ExcelHelper.cellEqual(oldCell.getCellType(), CellType.FORMULA)) {
			// A formula is copied as its formula text in a string cell.
			newCell.setCellValue(oldCell.getCellFormula());
		}
	}

	/**
	 * Treats the value as seconds since midnight and wraps hours at 24; for example, 3725 gives
	 * 01:02:05 and 90000 gives 01:00:00. Null or negative input returns null.
	 */
	private static String formatTimeStr(Integer timeObj) {
		if (timeObj == null || timeObj < 0) {
			return null;
		}
		int time = timeObj;
		int second = time % 60;
		time = time / 60;
		int minute = time % 60;
		time = time / 60;
		int hour = time % 24;

		return String.format("%02d:%02d:%02d", hour, minute, second);
	}

	/**
	 * Walks every key but the last through nested maps, then reads the last key; ["org","name"]
	 * reads map.org.name. A missing level returns null.
	 */
	private static Object get(Map<String, Object> map, String[] keys) {
		Map<String, Object> tempMap = map;
		for (int i = 0; i < keys.length - 1 && (tempMap instanceof Map); i++) {
			tempMap = (Map<String, Object>) tempMap.get(keys[i]);
		}
		return tempMap != null ? tempMap.get(keys[keys.length - 1]) : null;
	}

	/**
	 * Returns the first column in [col, last) whose entity cell is non-blank, meaning where the
	 * next entity's columns begin, or last when no such column exists.
	 */
	private static int getLastCellNum(SXSSFSheet sheet, Map<Integer, String> entityRow, int col, int last) {
		for (; col < last; ++col) {
			String nextEntityName = entityRow.get(col);
			if (StringUtils.isNotBlank(nextEntityName)) {
				return col; // 下一个实体以此列为始
			}
		}
		return last;
	}

	/**
	 * 处理日期、行政区划、基础资料和辅助资料字段（含分录中的字段），将数据转换为导出所需的格式
	 */
	public void handleData(JSONObject jsonObject, DynamicObjectType entityType, DynamicObject mainOrg) {
		// The instanceof chain is ordered, so each property takes only the first branch it
		// matches. Entry properties recurse with their row type, so nested fields are converted
		// too.
		for (IDataEntityProperty prop : entityType.getProperties()) {
			if (prop instanceof DateTimeProp) {
				Object obj = jsonObject.get(prop.getName());
				if (StringUtils.isNotBlank(obj)) {
					try {
						// Stored values are parsed in the system time zone. Date-only properties
						// are reformatted with their own date format, and datetimes in the time
						// zone of the main organization, or with pk 0 when there is none.
						Date datetime = InteTimeZone.getSysTimeZone().parse((String) obj);
						if (prop instanceof DateProp) {
							obj = ((DateProp) prop).getDateFormat().format(datetime);
						} else {
							InteTimeZone timezone = ((DateTimeProp) prop)
									.getTimeZone(mainOrg != null ? (long) mainOrg.getPkValue() : 0L);
							obj = timezone.format(datetime);
						}
						jsonObject.put(prop.getName(), obj);
					} catch (ParseException e) {
						log.error(e);
					}
				}
			} else if (prop instanceof AdminDivisionProp) {
				Object obj = jsonObject.get(prop.getName());
				if (StringUtils.isNotBlank(obj)) {
					// The division's full name has its '_' separators replaced by '/', and a blank
					// lookup result becomes null.
					obj = ORMUtil.getAdminDivisionFullName(obj.toString());
					jsonObject.put(prop.getName(),
							StringUtils.isNotBlank(obj) ? obj.toString().replace('_', '/') : null); // 替换分隔符
				}
			} else if (prop instanceof FlexProp) { // 处理辅助资料属性字段
				handleFlexField(jsonObject, entityType, mainOrg, (FlexProp) prop);
			} else if (prop instanceof BasedataProp) { // 处理基础资料字段
				handleBaseDataField(jsonObject, entityType, mainOrg, (BasedataProp) prop);
			} else if (prop instanceof EntryProp) {
				JSONArray coll = jsonObject.getJSONArray(prop.getName());
				for (int i = 0; i < coll.size(); i++) {
					JSONObject entryDataEntity = coll.getJSONObject(i);
					handleData(entryDataEntity, ((EntryProp) prop).getDynamicCollectionItemPropertyType(), mainOrg);
				}
			}
		}
	}

	/**
	 * 处理基础资料字段：引用主数据时取主数据的名称和编码，多语言字段取当前语言的值
	 */
	private void handleBaseDataField(JSONObject jsonObject, DynamicObjectType entityType, DynamicObject mainOrg,
			BasedataProp bdProp) {
		// Does nothing when the basedata property has no complex type.
		BasedataEntityType bdType = (BasedataEntityType) bdProp.getComplexType();
		if (bdType == null) {
			return;
		}
		// 处理引用主数据字段
		if (bdType.getMasteridType() == 2) { // 引用主数据
			// For basedata that references master data, the master's name and number are copied
			// into the basedata map under this type's own name and number keys, or "name" and
			// "number" when those are blank. The method returns early when any link in that chain
			// is missing.
			MasterBasedataProp masterIdProp = (MasterBasedataProp) bdType.findProperty(bdType.getMasteridPropName());
			if (masterIdProp == null || masterIdProp.getComplexType() == null) {
				return;
			}

			BasedataEntityType refMasterType = (BasedataEntityType) masterIdProp.getComplexType(); // 被引用的主数据
			Map<String, Object> bdObj = (Map<String, Object>) jsonObject.get(bdProp.getName());
			if (bdObj == null || !bdObj.containsKey(masterIdProp.getName())) { // 基础资料对象为空
				return;
			}
			Map<String, Object> refMasterObj = (Map<String, Object>) bdObj.get(masterIdProp.getName());
			if (refMasterObj == null) {
				return;
			}

			if (refMasterObj.containsKey(refMasterType.getNameProperty()))
				// 主数据有名称字段
			{
				String nameKey = StringUtils.isBlank(bdType.getNameProperty()) ? "name" : bdType.getNameProperty();
				bdObj.put(nameKey, refMasterObj.get(refMasterType.getNameProperty()));
			}
			if (refMasterObj.containsKey(refMasterType.getNumberProperty())) // 主数据有编码字段
			{
				String numberKey = StringUtils.isBlank(bdType.getNumberProperty()) ? "number"
						: bdType.getNumberProperty();
				bdObj.put(numberKey, refMasterObj.get(refMasterType.getNumberProperty()));
			}
		}
		DataEntityPropertyCollection properties = bdProp.getDynamicComplexPropertyType().getProperties();
		// 基础资料中的多语言字段取当前语言的值
		if (jsonObject.containsKey(bdProp.getName()) && jsonObject.get(bdProp.getName()) != null
				&& jsonObject.get(bdProp.getName()) instanceof Map) {
			Map<String, Object> bdObj = (Map<String, Object>) jsonObject.get(bdProp.getName());
			for (Map.Entry<String, Object> entry : bdObj.entrySet()) {
				IDataEntityProperty property = properties.get(entry.getKey());
				if (property instanceof MuliLangTextProp) { // 多语言
					Map map = (Map) entry.getValue();
					String curLang = RequestContext.get().getLang().toString();
					bdObj.put(entry.getKey(), map.get(curLang));
				}
				if (property instanceof ComboProp) { // 下拉
				}
			}
		}

	}

	/**
	 * Key of the name entry in basedata and flex value maps.
	 */
	private static final String NAME_KEY = "name";

	/**
	 * 处理辅助资料属性字段，将其值转换为以属性显示名为键的映射
	 */
	private void handleFlexField(JSONObject jsonObject, DynamicObjectType entityType, DynamicObject mainOrg,
			FlexProp flexProp) {
		// The reader is built from the topmost parent entity's name, found by climbing getParent
		// until null.
		if (flexEntityTypeReader == null) {
			String billEntityNumber = entityType.getName();
			IDataEntityType parentType = entityType.getParent();
			while (parentType != null) {
				billEntityNumber = parentType.getName();
				parentType = parentType.getParent();
			}
			flexEntityTypeReader = new FlexEntityTypeReader(billEntityNumber);
		}
		DynamicProperty refProp = entityType.getProperty(flexProp.getBasePropertyKey());
		JSONObject flexVal = jsonObject.getJSONObject(flexProp.getName());
		JSONObject refVal = jsonObject.getJSONObject(refProp.getName());
		if (flexVal != null && refVal != null) {
			// The flex field's "value" string is deserialized into a map of attribute keys to raw
			// values.
			Map<String, Object> valueMap = SerializationUtils.fromJsonString(flexVal.getString("value"), Map.class);
			BasedataProp baseProp = (BasedataProp) refProp;
			FlexEntityType flexEntityType = flexEntityTypeReader.read(flexProp, baseProp, refVal);
			Map<String, Object> flexValMap = new HashMap<>();
			for (IDataEntityProperty flexObjectProp : flexEntityType.getProperties()) {
				String name = flexObjectProp.getName();
				String nameSplit[] = name.split("__");
				if (nameSplit.length > 1) {
					try {
						// Attribute property names split on "__", and index 1 selects the raw
						// value; for example, "f__color" reads "color". Names without "__" are
						// ignored.
						Object baseValue = valueMap.get(nameSplit[1]); // 取第一个__之后的部分
						if (baseValue == null) {
							continue;
						}
						if (flexObjectProp instanceof BasedataProp) {
							// Integer ids are widened to Long before the basedata load.
							if (baseValue instanceof Integer) {
								baseValue = ((Integer) baseValue).longValue();
							}
							DynamicObject basedata = loadFlexBasedataObj(flexProp, (BasedataProp) flexObjectProp,
									baseValue);
							// Basedata attributes become a map keyed by the attribute's display
							// name. The map holds the comma-joined display fields under "name" and
							// the number field under "number".
							String flexValKey = ((BasedataProp) flexObjectProp).getDisplayName().toString();
							Map<String, Object> flexPropValMap = new HashMap<>();
							String namePropKeys = ((BasedataProp) flexObjectProp).getDisplayProp();
							if (StringUtils.isNotBlank(namePropKeys)) {
								List<String> caption = new ArrayList<>();
								for (String propKey : namePropKeys.split(",")) {
									Object propV = basedata.get(propKey);
									if (StringUtils.isNotBlank(propV)) {
										caption.add(propV.toString());
									}
								}
								flexPropValMap.put(NAME_KEY, String.join(",", caption));
							}
							String numPropKey = ((BasedataProp) flexObjectProp).getNumberProp();
							if (StringUtils.isNotBlank(numPropKey)) {
								flexPropValMap.put(NUMBER, basedata.get(numPropKey));
							}
							flexValMap.put(flexValKey, flexPropValMap);
						} else if (flexObjectProp instanceof TextProp) {
							// Text attributes keep their raw value under the display name, and
							// other property kinds are dropped.
							String flexValKey = ((TextProp) flexObjectProp).getDisplayName().toString();
							flexValMap.put(flexValKey, baseValue);
						}
					} catch (Exception e) {
						log.error(e);
					}
				}
			}
			// The flex field's JSON is replaced by the display-name map that writeData spreads
			// over its 24 columns.
			jsonObject.put(flexProp.getName(), flexValMap);
		}
	}

	/**
	 * 加载辅助资料属性引用的基础资料
	 */
	private DynamicObject loadFlexBasedataObj(FlexProp flexProp, BasedataProp bdProp, Object id) {
		// On the first use of a pair, a sub-entity type is built that selects only the number and
		// display fields.
		String typeKey = flexProp.getName() + "_" + bdProp.getName();
		BasedataEntityType refBDType = flexRefBDTypes.get(typeKey);
		if (refBDType == null) {
			// 编码、显示字段和名称字段（用于显示值文本）
			String namePropKeys = bdProp.getDisplayProp(); // 显示字段列表，多个以逗号分隔
			Set<String> selectedFields = new HashSet<>();
			if (StringUtils.isNotBlank(bdProp.getNumberProp())) {
				selectedFields.add(bdProp.getNumberProp());
			}
			if (!StringUtils.isBlank(namePropKeys)) {
				String propKeys[] = namePropKeys.split(",");
				for (String propKey : propKeys) {
					if (StringUtils.isNotBlank(propKey)) {
						selectedFields.add(propKey);
					}
				}
			}
			refBDType = (BasedataEntityType) EntityMetadataCache.getSubDataEntityType(bdProp.getBaseEntityId(),
					selectedFields);
			flexRefBDTypes.put(typeKey, refBDType);
		}
		// Records are cached under the extend name, or the entity name when there is no extend
		// name, and then by id.
		String subExtName = StringUtils.isBlank(refBDType.getExtendName()) ? refBDType.getName()
				: refBDType.getExtendName();
		if (!flexBasedataObjs.containsKey(subExtName)) {
			flexBasedataObjs.put(subExtName, new HashMap<>());
		}
		if (flexBasedataObjs.get(subExtName).containsKey(id)) {
			return flexBasedataObjs.get(subExtName).get(id);
		}
		// A cache miss loads through BusinessDataServiceHelper, and the result is stored even when
		// it is null.
		DynamicObject basedata = BusinessDataServiceHelper.loadSingleFromCache(id, refBDType);
		flexBasedataObjs.get(subExtName).put(id, basedata);
		return basedata;
	}

	/**
	 * 处理精度
	 */
	public void formatData(DynamicObjectCollection coll, BillEntityType entityType, JSONArray jsonArr) {
		// Delegates precision handling of the collection to the shared formatter.
		decimalFieldFormat.formatData(coll, entityType, jsonArr);
	}

	public void flush() throws IOException {
		// Writes the in-memory rows of the main sheet to the temporary file; because the window is
		// -1, this is the only point where rows leave memory.
		sheet.flushRows();
	}

	@Override
	public void clear() {
		// A failed flush is logged, and the dimension is still set.
		try {
			flush();
		} catch (IOException e) {
			log.error(e);
		}
		CTWorksheet ctSheet = wb.getXSSFWorkbook().getSheet(sheet.getSheetName()).getCTWorksheet();
		// Sets the used range from A1 to the last header column and the physical row count; for
		// example, 5 columns and 120 rows give "A1:E120".
		ctSheet.getDimension().setRef("A1:" + getColumnLabel(headerOffset) + sheet.getPhysicalNumberOfRows());
	}

	/**
	 * 检测数值的长度（不计符号位和小数末尾的0）是否超过15位，
	 * 超过时转为excel数值会丢失精度或被显示为科学计数法
	 */
	public static boolean isDecimalTooBig(String decimalStr) {
		// Counts the digits ignoring the sign and trailing fractional zeros; the decimal point is
		// not counted when a fractional digit remains. Traces: "123.4500" gives j = 5 (digits
		// 12345) and returns false. "12.00" gives 2. "1234567890.123456" gives 16 and returns
		// true. A 15-digit negative number gives 15 and returns false.
		int i = decimalStr.lastIndexOf('.');
		int j = decimalStr.length();
		if (i >= 0) {
			j--;
			while (j > i) { // 去除末尾0
				if (decimalStr.charAt(j) != '0') {
					break;
				}
				j--;
			}
		}
		if (decimalStr.startsWith("-")) {
			j--;
		}
		return j > 15;
	}
}
