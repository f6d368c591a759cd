// Stand-in for the platform's business data writer: rows saved to and deleted from their entity tables. Rows of an
// annotated bean type (kd.bos.host.PojoOrm) are inserted as they are and deleted by their key.
package kd.bos.data;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.HostLog;
import kd.bos.host.Orm;
import kd.bos.host.PojoOrm;
import kd.bos.orm.query.QFilter;

public class BusinessDataWriter {

    public static Object[] save(DynamicObjectType type, Object[] rows) {
        if (type instanceof PojoOrm.PojoType) {
            PojoOrm.save((PojoOrm.PojoType) type, rows);
            return rows;
        }
        DynamicObject[] objects = new DynamicObject[rows.length];
        for (int i = 0; i < rows.length; i++) {
            objects[i] = (DynamicObject) rows[i];
        }
        Object[] pks = Orm.save(objects);
        HostLog.record("rows saved " + type.getName() + " " + java.util.Arrays.toString(pks));
        return pks;
    }

    public static void delete(DynamicObjectType type, Object[] pks) {
        if (type instanceof PojoOrm.PojoType) {
            PojoOrm.delete((PojoOrm.PojoType) type, pks);
            return;
        }
        int n = Orm.delete(type.getName(), new QFilter("id", "in", java.util.Arrays.asList(pks)));
        HostLog.record("rows deleted " + type.getName() + " " + n);
    }

    public static Object[] save(IDataEntityType type, Object[] rows) {
        return save((DynamicObjectType) type, rows);
    }

    public static void delete(IDataEntityType type, Object[] pks) {
        delete((DynamicObjectType) type, pks);
    }

    public static void delete(String entity, QFilter[] filters) {
        int n = Orm.delete(entity, filters);
        HostLog.record("rows deleted " + entity + " " + n);
    }
}
