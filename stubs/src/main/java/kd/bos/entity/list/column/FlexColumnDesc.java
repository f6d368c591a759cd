// Stand-in for the platform's flex column description.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FlexColumnDesc extends ColumnDesc {
    private final String basePropKey;

    public FlexColumnDesc(String key, IDataEntityProperty fieldProp, String basePropKey) {
        super(key, fieldProp);
        this.basePropKey = basePropKey;
    }

    public String getBasePropKey() {
        return basePropKey;
    }
}
