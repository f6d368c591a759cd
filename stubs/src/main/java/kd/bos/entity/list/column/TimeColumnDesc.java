// Stand-in for the platform's time column description (seconds since midnight).
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class TimeColumnDesc extends ColumnDesc {

    public TimeColumnDesc(String key, IDataEntityProperty fieldProp) {
        super(key, fieldProp);
    }
}
