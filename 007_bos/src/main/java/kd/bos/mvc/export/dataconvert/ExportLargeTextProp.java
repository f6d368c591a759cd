/*
 * Writes a long-text property whose value is a map, filling every registered export column with
 * the map entry keyed by that column's DataKey.
 */
package kd.bos.mvc.export.dataconvert;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * 导出文本超长字段，特殊处理
 */
class ExportLargeTextProp extends ExportPropConvert {

    public ExportLargeTextProp(IDataEntityProperty prop) {
        super(prop);
    }

    @Override
    protected void exportSubPropValue(DynamicObject activeRow, Object value) {
        // Non-map values write nothing; a column whose DataKey is not in the map gets null.
        if (!(value instanceof Map)) {
            return;
        }
        Map<String, String> val = (Map<String, String>) value;
        for (Map.Entry<Integer, Map<String, Object>> exportCol : getExportCols().entrySet()) {
            writeValue(exportCol.getKey(), val.get(exportCol.getValue().get("DataKey")),
                exportCol.getValue());
        }
    }

}
