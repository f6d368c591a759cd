/*
 * Exports a multi-select basedata field. Each row of the field's collection is unwrapped into the
 * basedata object it references, and rows with no reference are dropped. Then, for every column
 * that initColHeader recorded, the chosen sub-property is read from each basedata object,
 * desensitized, and joined with commas into one cell.
 */
package kd.bos.mvc.export.dataconvert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;

/**
 * 基础资料多选
 */
class ExportMulBasedataProp extends ExportPropConvert {

	public MulBasedataProp getMulBasedataProp() {
		return (MulBasedataProp) getProp();
	}

	// 基础资料属性
	public BasedataProp getBasedataProp() {
		return getMulBasedataProp().getRefBaseProp();
	}

	public ExportMulBasedataProp(IDataEntityProperty prop) {
		super(prop);
	}

	@Override
	protected void exportSubPropValue(DynamicObject activeRow, Object value) {
		// Any value that is not a collection, including an empty field, writes nothing.
		if (!(value instanceof DynamicObjectCollection)) {
			return;
		}
		DynamicObjectCollection rows = (DynamicObjectCollection) value;
		List<DynamicObject> bdObjs = new ArrayList<DynamicObject>(rows.size());
		Object bdObj;
		for (DynamicObject row : rows) {
			// Each collection row only wraps the reference, so the referenced basedata object is
			// read through the referenced base property.
			bdObj = getBasedataProp().getValueFast(row);
			if (bdObj != null) {
				bdObjs.add((DynamicObject) bdObj);
			}
		}
		if (bdObjs.isEmpty()) {
			// 无基础资料值，不处理
			return;
		}
		for (Map.Entry<Integer, Map<String, Object>> exportCol : getExportCols().entrySet()) {
			exportSubPropValue(activeRow, bdObjs, exportCol.getKey(), exportCol.getValue());
		}
	}

	private void exportSubPropValue(DynamicObject activeRow, List<DynamicObject> bdObjs, int col,
			Map<String, Object> colPropertys) {

		// The column's DataKey is the sub-property name that createColHeader stored; without one
		// the basedata name is used.
		Object dataKeyObj = colPropertys.get("DataKey");
		String dataKey = "";
		if (dataKeyObj instanceof String) {
			dataKey = (String) dataKeyObj;

		} else {
			dataKey = "name";
		}
		List<String> propValues = new ArrayList<String>(bdObjs.size());
		BasedataEntityType baseType = (BasedataEntityType) getMulBasedataProp().getComplexType();
		// 查询基础资料属性
		for (DynamicObject bdObj : bdObjs) {
			Object tempVal;
			DynamicProperty subprop = baseType.getProperty(dataKey);

			// Field-typed sub-properties give their display value (for example, the text of a
			// nested basedata), while other properties give their raw stored value.
			if (subprop instanceof IFieldHandle) {
				tempVal = ((IFieldHandle) subprop).getBasePropDisplayValue(bdObj);
			} else {
				tempVal = bdObj.get(dataKey);
			}

			if (tempVal != null) {
				// The sensitive-field key is the qualified path, for example "org.name", so rules
				// are matched per sub-property rather than for the whole field.
				tempVal = deSensitive(getProp().getName() + "." + dataKey, tempVal);
				propValues.add(tempVal.toString());
			}
		}
		// Objects with a null value are skipped, so three objects whose names are "A", null and
		// "C" give the cell "A,C".
		writeValue(col, String.join(",", propValues), colPropertys);
	}

}
