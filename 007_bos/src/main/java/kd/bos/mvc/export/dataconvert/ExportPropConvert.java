/*
 * Converts one property's value into spreadsheet cells and serves as the base class for the
 * type-specific converters. The call order is initialize first (which supplies the context and the
 * writer), then initColHeader, which writes the headers and fills exportCols with the properties
 * of each column. After that, exportValue is called once per row and writes into those columns.
 * exportCols is the state shared by header creation and value export, and a property with no
 * matching column format gets no columns, so none of its values are written.
 */
package kd.bos.mvc.export.dataconvert;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.args.SensitiveArgs;
import kd.bos.mvc.export.ExportDataContext;
import kd.bos.service.metadata.export.ExportWriterFormat;

/**
 * 普通字段值导出转换
 *
 */
class ExportPropConvert implements IExportPropConvert {

	private ExportDataContext context;

	private IExportDataConvert exportDataConvert;

	private IDataEntityProperty prop;

	/**
	 * Maps each column index to its own copy of the cell properties. The LinkedHashMap keeps
	 * columns in header order.
	 */
	private Map<Integer, Map<String, Object>> exportCols = new LinkedHashMap<Integer, Map<String, Object>>(1);

	// 单元格
	private int col;

	public ExportPropConvert(IDataEntityProperty prop) {
		this.prop = prop;
	}

	public ExportDataContext getContext() {
		return context;
	}

	public IExportDataConvert getExportDataConvert() {
		return exportDataConvert;
	}

	@Override
	public IDataEntityProperty getProp() {
		return prop;
	}

	public Map<Integer, Map<String, Object>> getExportCols() {
		return exportCols;
	}

	@Override
	public void initialize(ExportDataContext context, IExportDataConvert exportDataConvert) {
		this.context = context;
		this.exportDataConvert = exportDataConvert;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int initColHeader(ExportWriterFormat colFormats, int col) {
		// The start column is kept even when no header is created, because writeValue(Object)
		// writes to it.
		this.col = col;
		if (colFormats == null) {
			return col;
		}
		// 获取列标题
		Map<String, Object> propertys = colFormats.properties.get(getProp().getName());
		// The format is looked up by the bare name first, then by "parent.name" for properties
		// that are configured under their entity.
		if (propertys == null) {
			String fullPropName = getProp().getParent().getName() + "." + getProp().getName();
			propertys = colFormats.properties.get(fullPropName);
		}
		if (propertys == null) {
			return col;
		}
		return createColHeader(colFormats, propertys, col);
	}

	@SuppressWarnings("unchecked")
	protected int createColHeader(ExportWriterFormat colFormats, Map<String, Object> propertys, int col) {
		int offset = 0;
		List<String> subCols = colFormats.flexColumn.get(getProp().getName());// 用户自主选择的列
		List<String> subColsDisplay = colFormats.flexColumn.get(getProp().getName());// 用户自主选择的列
		List<String> subColDesc = colFormats.flexColumnDesc.get(getProp().getName());
		boolean mustInput = Boolean.TRUE.equals(propertys.get("MustInput"));
		if (subCols != null && !subCols.isEmpty()) {
			// 添加列
			for (int i = 0; i < subCols.size(); i++) {
				int currCol = col + i;
				Map<String, Object> cellPropertys = new HashMap<String, Object>(propertys);
				// Only the first sub-column gets the required-field asterisk.
				String caption = (i == 0 && mustInput ? "*" : "") + subCols.get(i);
				cellPropertys.put("DataKey", getChildPropName(subColsDisplay.get(i)));
				// 填写说明
				if (subColDesc.size() > i) {
					cellPropertys.put("InputDesc", subColDesc.get(i));
				}
				getExportDataConvert().writeColHeader(currCol, caption, cellPropertys);
				// 保存列信息
				exportCols.put(currCol, cellPropertys);
			}
			offset = subCols.size();

		} else {
			// 不支持二次配置
			Map<String, Object> colPropertys = new HashMap<String, Object>(propertys);
			// The caption is built as "DisplayName # propName", which puts the property key into
			// the header text itself.
			String caption = (mustInput ? "*" : "") + colPropertys.get("DisplayName") + " # " + getProp().getName();
			getExportDataConvert().writeColHeader(col, caption, colPropertys);
			// 保存列信息
			exportCols.put(col, colPropertys);
			offset = 1;
		}
		return col + offset;
	}

	protected String getChildPropName(String colCaption) {
		// The text after the first dot is returned, so "org.name" gives "name" and "a.b.c" gives
		// "b.c". A leading dot (index 0) or text with no dot is returned unchanged.
		if (StringUtils.isNotBlank(colCaption) && colCaption.indexOf('.') > 0) {
			// 模型名.信息名称（收货组织.名称）
			return colCaption.substring(colCaption.indexOf('.') + 1);
		}
		return colCaption;
	}

	@Override
	public Object formatValue(DynamicObject activeRow, Object value, ExportFileType exportFileType) {
		// 值格式转换
		return value;
	}

	@Override
	public void exportValue(DynamicObject activeRow, Object value) {

		// Properties that are not allowed for export still fill their columns, with a mask, so the
		// column layout stays the same.
		if (!getExportDataConvert().isCanExport(getProp().getName())) {
			// 不支持导出
			exportCanNotExportPropValue();
			return;
		}
		// A null value or a property with no columns writes nothing and leaves the cells empty.
		if (value == null || exportCols.isEmpty()) {
			// 无值，不处理
			return;
		}
		// 导出列值
		exportSubPropValue(activeRow, value);
	}

	protected void exportSubPropValue(DynamicObject activeRow, Object value) {
		if (value == null) {
			return;
		}

		for (Map.Entry<Integer, Map<String, Object>> colItem : getExportCols().entrySet()) {
			int col = colItem.getKey();
			Map<String, Object> cellPropertys = colItem.getValue();
			// Every column gets the same desensitized value, as a string.
			Object cellValue = deSensitive(getProp().getName(), value);
			writeValue(col, cellValue.toString(), cellPropertys);
		}

	}

	protected void exportCanNotExportPropValue() {
		for (Map.Entry<Integer, Map<String, Object>> colItem : getExportCols().entrySet()) {
			int col = colItem.getKey();
			Map<String, Object> cellPropertys = colItem.getValue();
			writeValue(col, "******", cellPropertys);
		}
	}

	/**
	 * Writes to the start column that initColHeader recorded, for converters that produce a single
	 * cell.
	 */
	protected void writeValue(Object value) {
		getExportDataConvert().writeValue(this.col, value, getExportCols().get(this.col));
	}

	protected void writeValue(int col, Object value, Map<String, Object> cellPropertys) {
		getExportDataConvert().writeValue(col, value, cellPropertys);
	}

	// 字段脱敏处理
	protected Object deSensitive(String field, Object value) {
		// 脱敏字段处理
		SensitiveArgs sensitiveArgs = getContext().getSensitiveArgs();
		// Without sensitive-field arguments, or for a field that is not listed, the value is
		// returned untouched.
		if (sensitiveArgs == null || value == null) {
			return value;
		}
		if (!sensitiveArgs.contain(field)) {
			return value;
		}
		// 格式化脱敏值
		SensitiveArgs.SensitiveRule rule = getContext().getSensitiveArgs().getRule(field);
		String exportVal = value.toString();
		// The rule's regex must match the whole string; only then is replaceAll applied. A value
		// that does not match, or a field with no rule, is passed to the general desensitize
		// function instead.
		if (rule != null && Pattern.matches(rule.regex, exportVal)) {
			exportVal = exportVal.replaceAll(rule.regex, rule.replacement);
		} else {
			exportVal = getContext().getSensitiveArgs().getDesensitiveFun().handle(field, exportVal);
		}
		return exportVal;
	}

}
