// Stand-in for the platform's list query result: the rows, their formatted cells and the number formats.
package kd.bos.entity.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.property.DecimalProp;

public class QueryResult {
    private final DynamicObjectCollection collection;
    private final List<ListField> fields;

    public QueryResult(DynamicObjectCollection collection, List<ListField> fields) {
        this.collection = collection;
        this.fields = fields;
    }

    public QueryResult(DynamicObjectCollection collection) {
        this(collection, new ArrayList<>());
    }

    public DynamicObjectCollection getCollection() {
        return collection;
    }

    /** One formatted row per row, in the same order: each field's cell as its column shows it. */
    public List<FormatRowData> getFormatRowDatas() {
        List<FormatRowData> rows = new ArrayList<>();
        for (DynamicObject row : collection) {
            FormatRowData data = new FormatRowData();
            for (ListField f : fields) {
                data.put(f.getKey(), new FormatFieldData(f.getColumnDesc(null, null, false).getValue(row)));
            }
            rows.add(data);
        }
        return rows;
    }

    public NumberFormatProvider getNumberFormatProvider() {
        List<FmtField> fmt = new ArrayList<>();
        for (ListField f : fields) {
            if (f.getSrcFieldProp() instanceof DecimalProp) {
                fmt.add(new FmtField(f.getSrcFieldProp(), f.getKey(), ((DecimalProp) f.getSrcFieldProp()).getControlPropName()));
            }
        }
        return new NumberFormatProvider(fmt, collection, null);
    }
}
