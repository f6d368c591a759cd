// Stand-in for the platform's number-format provider: a number field's precision is its scale, or, for an amount
// (price), the amount (price) precision of the currency row its control field holds.
package kd.bos.entity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.PriceProp;

public class NumberFormatProvider {
    private final Map<String, FmtField> fields = new HashMap<>();
    private final DynamicObject controlRow;

    /** Precision controls read from each row itself. */
    public NumberFormatProvider(List<FmtField> fmtFields, DynamicObjectCollection rows) {
        this(fmtFields, rows, null);
    }

    /** Per control field, its format info ("cn": the currency's code); none here. */
    public Map<String, Map<String, Object>> getColfmt() {
        return null;
    }

    public NumberFormatProvider(List<FmtField> fmtFields, DynamicObjectCollection rows, DynamicObject controlRow) {
        for (FmtField f : fmtFields) {
            fields.put(f.getName(), f);
        }
        this.controlRow = controlRow;
    }

    public NumberPrecision getFormatPrecision(String name, DynamicObject row) {
        return getFormatPrecision(name, row, controlRow == null ? row : controlRow);
    }

    public NumberPrecision getFormatPrecision(String name, DynamicObject row, DynamicObject control) {
        FmtField f = fields.get(name);
        Object v = row == null ? null : row.get(name);
        if (f == null || v == null || v.toString().trim().isEmpty()) {
            return null;
        }
        IDataEntityProperty p = f.getProp();
        int precision = p instanceof DecimalProp ? ((DecimalProp) p).getScale() : 0;
        String ctrl = f.getControlPropName();
        Object currency = control == null || ctrl == null || ctrl.isEmpty() || !control.containsProperty(ctrl) ? null : control.get(ctrl);
        if (p instanceof AmountProp && currency instanceof DynamicObject) {
            String key = p instanceof PriceProp ? "priceprecision" : "amtprecision";
            if (((DynamicObject) currency).containsProperty(key)) {
                precision = ((DynamicObject) currency).getInt(key);
            }
        }
        return new NumberPrecision(precision, null, false, new BigDecimal(v.toString().trim()));
    }
}
