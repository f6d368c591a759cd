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
            // the row's key, as the grid keeps it
            data.put(collection.getDynamicObjectType().getName() + ".id", new FormatFieldData(String.valueOf(row.getPkValue())));
            for (ListField f : fields) {
                Object value = f.getColumnDesc(null, null, false).getValue(row);
                // a combo's value shows as its caption
                Object desc = f.getSrcFieldProp() instanceof kd.bos.entity.property.ComboProp && value != null
                    ? ((kd.bos.entity.property.ComboProp) f.getSrcFieldProp()).getItemByName(value.toString()) : null;
                data.put(f.getKey(), new FormatFieldData(value, desc));
            }
            rows.add(data);
        }
        return rows;
    }

    /** The totals of the number fields over the rows. */
    public List<SummaryResult> getSummaryResults() {
        List<SummaryResult> sums = new ArrayList<>();
        for (ListField f : fields) {
            if (f.getSrcFieldProp() instanceof DecimalProp) {
                java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
                for (DynamicObject row : collection) {
                    Object v = f.getColumnDesc(null, null, false).getValue(row);
                    if (v instanceof java.math.BigDecimal) {
                        sum = sum.add((java.math.BigDecimal) v);
                    }
                }
                sums.add(new SummaryResult(f.getKey(), sum));
            }
        }
        return sums;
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
