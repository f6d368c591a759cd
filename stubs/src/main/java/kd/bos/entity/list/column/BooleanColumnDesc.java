// Stand-in for the platform's check-box column description: shown as yes/no captions.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class BooleanColumnDesc extends ColumnDesc {

    public BooleanColumnDesc(String key, IDataEntityProperty fieldProp) {
        super(key, fieldProp);
    }

    /** 0 shows a check mark; any other style shows the captions. */
    public long getCheckBoxItemShowStyle() {
        return 1L;
    }

    public Object getOTitle() {
        return null;
    }

    public Object getXTitle() {
        return null;
    }
}
