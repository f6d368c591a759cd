// Stand-in for the platform's field column description.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class ColumnDesc extends AbstractColumnDesc {

    public ColumnDesc(String key, IDataEntityProperty fieldProp) {
        super(key, fieldProp);
    }

    public IDataEntityProperty getSrcFieldProp() {
        return getFieldProp();
    }
}
