// Stand-in for the platform's date column description: a cell is [the text shown, the date].
package kd.bos.entity.list.column;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DateTimeColumnDesc extends ColumnDesc {

    public DateTimeColumnDesc(String key, IDataEntityProperty fieldProp) {
        super(key, fieldProp);
    }

    public Object getValue(DynamicObject row) {
        Object v = row.get(getKey());
        return v instanceof Date ? new Object[] {new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v), v} : v;
    }
}
