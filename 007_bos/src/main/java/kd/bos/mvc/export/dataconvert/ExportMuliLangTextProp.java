/*
 * Exports multi-language text fields. formatValue turns a locale string into a JSON object keyed
 * by locale for JSArray exports and passes other values through unchanged. On the cell path, each
 * recorded column shows the text of one locale, and any value that is not a locale string falls
 * back to the plain conversion in the base class.
 */
package kd.bos.mvc.export.dataconvert;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.lang.Lang;

/**
 * 多语言转换，
 * 
 */
class ExportMuliLangTextProp extends ExportPropConvert {

	public ExportMuliLangTextProp(IDataEntityProperty prop) {
		super(prop);
	}

	@Override
	public Object formatValue(DynamicObject activeRow, Object value, ExportFileType exportFileType) {
		if (value instanceof ILocaleString) {
			if (exportFileType == ExportFileType.JSArray) {
				//js多栏位处理
				return toJSONObject((ILocaleString) value);
			}
			return value;
		}
		return value;
	}

	private Object toJSONObject(ILocaleString value) {
		// A locale string with no entries gives null rather than an empty JSON object.
		if (value.isEmpty()) {
			return null;
		}
		JSONObject jsonObj = new JSONObject();
		for (Map.Entry<String, String> item : value.entrySet()) {
			jsonObj.put(item.getKey(), item.getValue());
		}
		return jsonObj;
	}

	@Override
	protected void exportSubPropValue(DynamicObject activeRow, Object value) {
		if (!(value instanceof ILocaleString)) {
			super.exportSubPropValue(activeRow, value);
			return;
		}

		for (Map.Entry<Integer, Map<String, Object>> exportCol : getExportCols().entrySet()) {
			exportSubPropValue(activeRow, (ILocaleString) value, exportCol.getKey(), exportCol.getValue());
		}

	}

	private void exportSubPropValue(DynamicObject activeRow, ILocaleString localeString, int col,
			Map<String, Object> colPropertys) {

		// Here the column's DataKey is read as a locale id rather than a property name.
		Object dataKey = colPropertys.get("DataKey");
		String localeId = "";
		if (dataKey instanceof String) {
			localeId = (String) dataKey;

		} else {
			// Columns without a locale id take the text of the current thread's language, so the
			// same template can give different text for different users.
			localeId = Lang.get().getLocale().toString();
		}
		writeValue(col, localeString.get(localeId), colPropertys);
	}

}
