// Stand-in for the platform's integer column description.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class IntegerColumnDesc extends NumberColumnDesc {

    public IntegerColumnDesc(String key, IDataEntityProperty fieldProp) {
        super(key, fieldProp);
    }
}
