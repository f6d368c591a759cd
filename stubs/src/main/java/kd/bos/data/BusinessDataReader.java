// Stand-in for the platform's business data reader: a bean by its key (annotated bean types), or an entity's row.
package kd.bos.data;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.host.Orm;
import kd.bos.host.PojoOrm;
import kd.bos.orm.query.QFilter;

public class BusinessDataReader {

    public static Object read(Object pk, IDataEntityType type, boolean loadReferenceData) {
        if (type instanceof PojoOrm.PojoType) {
            return PojoOrm.read((PojoOrm.PojoType) type, pk);
        }
        return Orm.loadSingle(type.getName(), pk);
    }

    /** A whole row (with entries and references) of the type's entity by its key, or null. */
    public static DynamicObject loadSingle(Object pk, kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type) {
        return Orm.loadSingle(type.getName(), pk);
    }

    /** The rows of the type's entity with the keys given, by key (keys not stored are left out). */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type) {
        Map<Object, DynamicObject> rows = new java.util.LinkedHashMap<>();
        for (Object pk : pks) {
            DynamicObject row = pk == null ? null : Orm.loadSingle(type.getName(), pk);
            if (row != null) {
                rows.put(pk, row);
            }
        }
        return rows;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, QFilter[] filters) {
        Map<Object, DynamicObject> rows = new java.util.LinkedHashMap<>();
        for (DynamicObject row : Orm.load(entity, filters)) {
            rows.put(row.getPkValue(), row);
        }
        return rows;
    }
}
