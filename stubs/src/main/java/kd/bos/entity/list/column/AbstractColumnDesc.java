// Stand-in for the platform's list column description: reads a list row's cell for a field key. of() picks the
// description class by the field's type, as the list's column factory does.
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TimeProp;

public abstract class AbstractColumnDesc {
    private final String key;
    private final IDataEntityProperty fieldProp;
    private FormatObject userFormat;

    protected AbstractColumnDesc(String key, IDataEntityProperty fieldProp) {
        this.key = key;
        this.fieldProp = fieldProp;
    }

    public static AbstractColumnDesc of(String key, IDataEntityProperty p) {
        if (p instanceof BasedataProp && key.contains(".")) {
            IDataEntityProperty sub = ((BasedataProp) p).getDynamicComplexPropertyType().getProperty(key.substring(key.indexOf('.') + 1));
            return new BaseDataColumnDesc(key, p, of(key, sub));
        } else if (p instanceof AmountProp) {
            return new AmountColumnDesc(key, p);
        } else if (p instanceof BigIntProp) {
            return new BigIntColumnDesc(key, p);
        } else if (p instanceof DecimalProp) {
            return new DecimalColumnDesc(key, p);
        } else if (p != null && (p.getPropertyType() == Integer.class || p.getPropertyType() == Long.class) && !(p instanceof TimeProp)
            && !"id".equals(p.getName())) {
            return new IntegerColumnDesc(key, p);
        } else if (p instanceof DateTimeProp) {
            return new DateTimeColumnDesc(key, p);
        } else if (p instanceof TimeProp) {
            return new TimeColumnDesc(key, p);
        } else if (p instanceof ComboProp) {
            return new ComboColumnDesc(key, p);
        } else if (p instanceof BooleanProp) {
            return new BooleanColumnDesc(key, p);
        }
        return new TextColumnDesc(key, p);
    }

    public String getKey() {
        return key;
    }

    public IDataEntityProperty getFieldProp() {
        return fieldProp;
    }

    public void setUserFormat(FormatObject userFormat) {
        this.userFormat = userFormat;
    }

    public FormatObject getUserFormat() {
        return userFormat;
    }

    /** The row's cell: the value under the key ("ref.field" reads through the referenced row). */
    public Object getValue(DynamicObject row) {
        Object v = row.get(key);
        return v instanceof DynamicObject ? ((DynamicObject) v).getString("name") : v;
    }
}
