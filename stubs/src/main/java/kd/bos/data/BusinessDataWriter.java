// Stand-in for the platform's business data writer: rows saved to (the saved rows come back) and deleted from their
// entity tables. Rows of an annotated bean type (kd.bos.host.PojoOrm) are inserted as they are and deleted by their
// key.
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
            // a new row's creator is the current user, as the platform fills it
            if (type.getProperty("creator") instanceof kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty
                && objects[i].get("creator") == null) {
                String ref = ((kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty) type.getProperty("creator")).getRefEntity();
                Long userId = Long.valueOf(kd.bos.context.RequestContext.get().getUserId());
                DynamicObject user = Orm.loadSingle(ref, userId);
                if (user == null) {
                    user = new DynamicObject(kd.bos.host.Meta.type(ref));
                    user.set("id", userId);
                }
                objects[i].set("creator", user);
            }
        }
        Object[] pks = Orm.save(objects);
        HostLog.record("rows saved " + type.getName() + " " + java.util.Arrays.toString(pks));
        // the saved rows, their keys set
        return objects;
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
