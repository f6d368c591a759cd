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

    /** Rows of an annotated bean type are inserted as they are; others go through the entity's save. */
    public static Object[] save(kd.bos.dataentity.metadata.IDataEntityType type, Object[] rows) {
        if (type instanceof kd.bos.host.PojoOrm.PojoType) {
            kd.bos.host.PojoOrm.save((kd.bos.host.PojoOrm.PojoType) type, rows);
            return rows;
        }
        return save((DynamicObjectType) type, rows);
    }

    public static void delete(kd.bos.dataentity.metadata.IDataEntityType type, Object[] pks) {
        if (type instanceof kd.bos.host.PojoOrm.PojoType) {
            kd.bos.host.PojoOrm.delete((kd.bos.host.PojoOrm.PojoType) type, pks);
            return;
        }
        delete((DynamicObjectType) type, pks);
    }

    public static void delete(String entity, QFilter[] filters) {
        int n = Orm.delete(entity, filters);
        HostLog.record("rows deleted " + entity + " " + n);
    }
}
