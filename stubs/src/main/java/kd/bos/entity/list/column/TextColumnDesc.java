// Stand-in for the platform's text column description.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class TextColumnDesc extends ColumnDesc {

    public TextColumnDesc(String key, IDataEntityProperty fieldProp) {
        super(key, fieldProp);
    }
}
