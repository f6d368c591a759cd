// Stand-in for the platform's amount column description.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class AmountColumnDesc extends NumberColumnDesc {

    public AmountColumnDesc(String key, IDataEntityProperty fieldProp) {
        super(key, fieldProp);
    }
}
