// Stand-in for the platform's number column description.
package kd.bos.entity.list.column;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.DecimalProp;

public class NumberColumnDesc extends ColumnDesc {

    public NumberColumnDesc(String key, IDataEntityProperty fieldProp) {
        super(key, fieldProp);
    }

    /** A number as the cell shows it, at the field's scale. */
    public Object formatCell(DynamicObject row, Object value, boolean forExport) {
        int scale = getFieldProp() instanceof DecimalProp ? ((DecimalProp) getFieldProp()).getScale() : 0;
        return new BigDecimal(value.toString()).setScale(scale, java.math.RoundingMode.HALF_UP).toPlainString();
    }
}
