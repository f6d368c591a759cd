// Stand-in for the platform's combo column description.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.ComboProp;

public class ComboColumnDesc extends ColumnDesc {

    public ComboColumnDesc(String key, IDataEntityProperty fieldProp) {
        super(key, fieldProp);
    }

    public ComboProp getComboProp() {
        return (ComboProp) getFieldProp();
    }
}
