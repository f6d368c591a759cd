// Stand-in for the platform's base-data column description: a field of the referenced row, read by the inner
// description of that field.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class BaseDataColumnDesc extends ColumnDesc {
    private final AbstractColumnDesc columnDesc;

    public BaseDataColumnDesc(String key, IDataEntityProperty fieldProp, AbstractColumnDesc columnDesc) {
        super(key, fieldProp);
        this.columnDesc = columnDesc;
    }

    public AbstractColumnDesc getColumnDesc() {
        return columnDesc;
    }
}
