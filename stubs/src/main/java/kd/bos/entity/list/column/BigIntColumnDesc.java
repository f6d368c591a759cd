// Stand-in for the platform's big-integer column description.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class BigIntColumnDesc extends NumberColumnDesc {

    public BigIntColumnDesc(String key, IDataEntityProperty fieldProp) {
        super(key, fieldProp);
    }
}
