// Stand-in for the platform's business data writer: rows saved to and deleted from their entity tables.
package kd.bos.data;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.HostLog;
import kd.bos.host.Orm;
import kd.bos.orm.query.QFilter;

public class BusinessDataWriter {

    public static Object[] save(DynamicObjectType type, Object[] rows) {
        DynamicObject[] objects = new DynamicObject[rows.length];
        for (int i = 0; i < rows.length; i++) {
            objects[i] = (DynamicObject) rows[i];
        }
        Object[] pks = Orm.save(objects);
        HostLog.record("rows saved " + type.getName() + " " + java.util.Arrays.toString(pks));
        return pks;
    }

    public static void delete(DynamicObjectType type, Object[] pks) {
        int n = Orm.delete(type.getName(), new QFilter("id", "in", java.util.Arrays.asList(pks)));
        HostLog.record("rows deleted " + type.getName() + " " + n);
    }
}
