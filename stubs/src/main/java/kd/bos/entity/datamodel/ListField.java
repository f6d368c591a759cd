// Stand-in for the platform's list field: a column key of the list's query and the entity field it shows.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.list.column.AbstractColumnDesc;

public class ListField {
    private final String key;
    private final IDataEntityProperty srcFieldProp;

    public ListField(String key, IDataEntityProperty srcFieldProp) {
        this.key = key;
        this.srcFieldProp = srcFieldProp;
    }

    public String getKey() {
        return key;
    }

    public IDataEntityProperty getSrcFieldProp() {
        return srcFieldProp;
    }

    /** The column description that reads and formats this field's cells. */
    public AbstractColumnDesc getColumnDesc(DynamicObjectType rowType, String mainOrg, boolean specialFormat) {
        return AbstractColumnDesc.of(key, srcFieldProp);
    }
}
