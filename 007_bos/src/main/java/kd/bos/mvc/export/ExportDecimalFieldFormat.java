/*
 * Walks bills and their JSON images side by side, matched by index, and stops at the shorter list.
 * For each decimal field present in the JSON, it replaces the number with the serialized precision
 * computed for it. Entry fields recurse into their rows with the entry item type, always passing
 * the bill, so a control field missing on an entry row is read from the bill head.
 */
package kd.bos.mvc.export;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;

/**
 * 引出（JSON 方式）时按精度格式化数值：把每张单据（含分录）JSON 中的数值替换为精度信息（result、precision…），
 * 写表时按它取数值和格式
 */
public class ExportDecimalFieldFormat {

	public void formatData(DynamicObjectCollection coll, BillEntityType entityType, JSONArray jsonArr) {
		for (int i = 0; i < coll.size() && i < jsonArr.size(); i++) {
			// For a head row, the row is also the bill, so its control fields come from itself.
			formatRow(coll.get(i), entityType, jsonArr.getJSONObject(i), coll.get(i));
		}
	}

	private void formatRow(DynamicObject row, DynamicObjectType type, JSONObject json, DynamicObject bill) {
		for (IDataEntityProperty prop : type.getProperties()) {
			if (prop instanceof DecimalProp && json.get(prop.getName()) != null) {
				String controlPropName = ((DecimalProp) prop).getControlPropName();
				// 控制字段（币别等）在本行或单据头上
				DynamicObject controlRow = controlPropName != null && !row.containsProperty(controlPropName) ? bill : row;
				NumberFormatProvider provider = new NumberFormatProvider(
						Collections.singletonList(new FmtField(prop, prop.getName(), controlPropName)), null, controlRow);
				NumberPrecision precision = provider.getFormatPrecision(prop.getName(), row, controlRow);
				// Without a precision, the original JSON value is left in place.
				if (precision != null) {
					json.put(prop.getName(), JSONObject.toJSON(precision));
				}
			} else if (prop instanceof EntryProp && json.getJSONArray(prop.getName()) != null) {
				DynamicObjectCollection entries = row.getDynamicObjectCollection(prop.getName());
				JSONArray entryJson = json.getJSONArray(prop.getName());
				for (int i = 0; i < entries.size() && i < entryJson.size(); i++) {
					formatRow(entries.get(i), ((EntryProp) prop).getDynamicCollectionItemPropertyType(),
							entryJson.getJSONObject(i), bill);
				}
			}
		}
	}
}
