/*
 * Converts a reference (basedata) property value for export: most file types get the property's
 * display string, while JSArray output gets a JSON object built by running each property of the
 * referenced object through its own converter. Child converters are created on first use, one per
 * child property name, and reused. Built JSON objects are cached by primary key. For column
 * output, exportSubPropValue writes one value per configured export column, reading the
 * sub-property named by that column's DataKey. When the referenced type's master id type is 2, the
 * master object's name and number, where present, are copied onto the JSON object.
 */
package kd.bos.mvc.export.dataconvert;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MasterBasedataProp;

class ExportBasedataProp extends ExportPropConvert {

    /**
     * Keyed by child property name; each converter is initialized once with this converter's
     * context and exporter, then shared by every referenced object.
     */
    private Map<String, IExportPropConvert> childPropConverts = new HashMap<String, IExportPropConvert>();
    private final static int BD_JSON_OBJ_MAX_SIZE = 1000;
    /**
     * Access-ordered LinkedHashMap (third constructor argument true) used as an LRU cache:
     * removeEldestEntry drops the least recently read or written entry once size exceeds 1000. The
     * same JSONObject instance is returned to every caller that hits the cache.
     */
    private Map<Object, JSONObject>
	bdJsonObjs = new LinkedHashMap<Object, JSONObject>(BD_JSON_OBJ_MAX_SIZE, 0.75f, true) {
	private static final long serialVersionUID = 1L;
	@Override
	protected boolean removeEldestEntry(Map.Entry<Object, JSONObject> eldest) {
	    return size() > BD_JSON_OBJ_MAX_SIZE;
	}
    };

    public ExportBasedataProp(IDataEntityProperty prop) {
	super(prop);
    }

    public BasedataProp getBasedataProp() {
	return (BasedataProp) getProp();
    }

    private IExportPropConvert getChildPropConvert(IDataEntityProperty childProp) {
	IExportPropConvert childPropConvert = childPropConverts.get(childProp.getName());
	if (childPropConvert == null) {
	    // Locale and collection children get ExportNullProp instead of the converter the factory
	    // would choose for them.
	    if (childProp instanceof DynamicLocaleProperty) {
		childPropConvert = new ExportNullProp(childProp);
	    }else if(childProp instanceof ICollectionProperty) {
		//多选基础资料不导出二级资料子属性
		childPropConvert = new ExportNullProp(childProp);
	    } else {
		childPropConvert = IExportPropConvert.get(childProp);
	    }
	    // Initialized before it is cached, so every cached converter already carries the context
	    // and exporter.
	    childPropConvert.initialize(getContext(), getExportDataConvert());
	    childPropConverts.put(childProp.getName(), childPropConvert);
	}

	return childPropConvert;
    }

    @Override
    public Object formatValue(DynamicObject activeRow, Object value, ExportFileType exportFileType) {
	// Any value that is not a DynamicObject, including null, formats to null.
	if (value instanceof DynamicObject) {
	    if (exportFileType == ExportFileType.JSArray) {
		return toJSONObject((DynamicObject) value);
	    }
	    return getBasedataProp().getDisplayValue((DynamicObject) value);
	}

	return null;
    }

    protected JSONObject toJSONObject(DynamicObject value) {
	Object pkValue = value.getPkValue();
	JSONObject bdJsonObj = bdJsonObjs.get(pkValue);
	if(bdJsonObj != null) {
	    return bdJsonObj;
	}

	bdJsonObj = new JSONObject(value.getDataEntityType().getProperties().size());
	for (IDataEntityProperty childProp : value.getDataEntityType().getProperties()) {
	    IExportPropConvert childPropConvert = getChildPropConvert(childProp);
	    Object propValue = childProp.getValueFast(value);
	    Object formatValue = childPropConvert.formatValue(value, propValue, ExportFileType.JSArray);
	    // Children that format to null are left out, so their key is absent rather than mapped to
	    // null.
	    if (formatValue != null) {
		bdJsonObj.put(childProp.getName(), formatValue);
	    }
	}
	// Cached before the master step below, so the name and number added later change the same
	// cached instance and later cache hits see them.
	bdJsonObjs.put(pkValue, bdJsonObj);

	if(!(value.getDataEntityType() instanceof BasedataEntityType)) {
	    return bdJsonObj;
	}
	BasedataEntityType bdType = (BasedataEntityType)value.getDataEntityType();
	// Only master id type 2 continues; every other type returns the object as built.
	if(bdType.getMasteridType() != 2) {
	    return bdJsonObj;
	}

	MasterBasedataProp masterIdProp = (MasterBasedataProp)bdType.findProperty(bdType.getMasteridPropName());
	if (masterIdProp == null || masterIdProp.getComplexType() == null) {
	    return bdJsonObj;
	}

	BasedataEntityType refMasterType = (BasedataEntityType)masterIdProp.getComplexType();
	if(bdJsonObj == null || !bdJsonObj.containsKey(masterIdProp.getName())) {
	    return bdJsonObj;
	}
	// The cast assumes the master reference child was formatted into a map, such as the JSONObject
	// a basedata converter returns for JSArray.
	Map<String, Object> refMasterObj = (Map<String, Object>)bdJsonObj.get(masterIdProp.getName());
	if(refMasterObj == null) {
	    return bdJsonObj;
	}
	if(refMasterObj.containsKey(refMasterType.getNameProperty())) {
	    //主版本加入名称值
	    String nameKey = StringUtils.isBlank(bdType.getNameProperty()) ? "name" : bdType.getNameProperty();
	    bdJsonObj.put(nameKey, refMasterObj.get(refMasterType.getNameProperty()));
	}
	if(refMasterObj.containsKey(refMasterType.getNumberProperty())) {
	    //主版本加入number值
	    String numberKey = StringUtils.isBlank(bdType.getNumberProperty()) ? "number" : bdType.getNumberProperty();
	    bdJsonObj.put(numberKey, refMasterObj.get(refMasterType.getNumberProperty()));
	}
	return bdJsonObj;
    }

    @Override
    protected void exportSubPropValue(DynamicObject activeRow, Object value) {
	if (!(value instanceof DynamicObject)) {
	    super.exportSubPropValue(activeRow, value);
	    return;
	}

	DynamicObject bdObj = (DynamicObject) value;
	for (Map.Entry<Integer, Map<String, Object>> exportCol : getExportCols().entrySet()) {
	    exportSubPropValue(activeRow, bdObj, exportCol.getKey(), exportCol.getValue());
	}
    }

    protected void exportSubPropValue(DynamicObject activeRow, DynamicObject bdObj, int col,
	    Map<String, Object> colPropertys) {
	// A missing or non-String DataKey falls back to "name".
	Object dataKeyObj = colPropertys.get("DataKey");
	String dataKey = "";
	if (dataKeyObj instanceof String) {
	    dataKey = (String) dataKeyObj;
	} else {
	    dataKey = "name";
	}
	Object writeValue = getPropValue(activeRow, bdObj, dataKey);
	// The desensitizing key joins property and sub-key, e.g. property "material" with DataKey
	// "number" gives "material.number".
	writeValue = deSensitive(getProp().getName() + "." + dataKey, writeValue);
	writeValue(col, writeValue, colPropertys);
    }

    /**
     * 根据属性ID获取属性值
     * @param obj 实体对象
     * @param propName 属性名称
     * @return 返回该属性名称对应的属性值
     */
    protected Object getPropValue(DynamicObject activeRow, Object obj, String propName) {
	if (obj == null) {
	    return null;
	}
	if (!(obj instanceof DynamicObject)) {
	    return null;
	}
	DynamicObject dataEntity = (DynamicObject) obj;
	// A sub-property the referenced object's type does not have yields null instead of throwing.
	if (!dataEntity.getDataEntityType().getProperties().containsKey(propName)) {
	    return null;
	}
	// The sub-property comes from this property's declared complex type. Field-handle properties
	// supply their display value; any other property supplies the raw stored value.
	IDataEntityProperty subprop = getBasedataProp().getComplexType()
		.getProperties().get(propName);
	return subprop instanceof IFieldHandle ? ((IFieldHandle) subprop).getBasePropDisplayValue(obj)
		: dataEntity.get(propName);
    }

}
