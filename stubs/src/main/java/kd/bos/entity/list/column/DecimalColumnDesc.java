// Stand-in for the platform's decimal column description.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DecimalColumnDesc extends NumberColumnDesc {

    public DecimalColumnDesc(String key, IDataEntityProperty fieldProp) {
        super(key, fieldProp);
    }
}
