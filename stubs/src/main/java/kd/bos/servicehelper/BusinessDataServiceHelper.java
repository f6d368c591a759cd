// Stand-in for the platform's business data service: whole entity rows through the ORM stand-in.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Meta;
import kd.bos.host.Orm;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /**
     * selectProperties is ignored here, so each row comes back whole, whereas the platform loads
     * only the listed fields.
     */
    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return Orm.load(entity, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type) {
        return Orm.load(type.getName(), new QFilter("id", "in", pks)).toArray(new DynamicObject[0]);
    }

    /**
     * This reads the tables through loadSingle, not a cache as the platform does.
     */
    public static DynamicObject loadSingleFromCache(Object pk, kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type) {
        return loadSingle(pk, type);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return Orm.loadSingle(entity, pk);
    }

    /** The row with some fields; the stand-in loads whole rows. */
    public static DynamicObject loadSingle(Object pk, String entity, String selectProperties) {
        return Orm.loadSingle(entity, pk instanceof String && Meta.type(entity).getPrimaryKey().getPropertyType() == Long.class
            ? (Object) Long.valueOf((String) pk) : pk);
    }

    public static DynamicObject loadSingle(String entity, String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = load(entity, selectProperties, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingle(Object pk, kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type) {
        return Orm.loadSingle(type.getName(), pk);
    }

    public static Object[] save(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type, DynamicObject[] rows) {
        return Orm.save(rows);
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(Meta.type(entity));
    }

    /** The rows by primary key; the platform serves them from its cache, the stand-in from the tables. */
    public static java.util.Map<Object, DynamicObject> loadFromCache(String entity, String selectProperties, QFilter[] filters) {
        java.util.Map<Object, DynamicObject> rows = new java.util.LinkedHashMap<>();
        for (DynamicObject row : Orm.load(entity, filters)) {
            rows.put(row.getPkValue(), row);
        }
        return rows;
    }

    public static java.util.Map<Object, DynamicObject> loadFromCache(String entity, QFilter[] filters) {
        return loadFromCache(entity, null, filters);
    }

    public static DynamicObject loadSingleFromCache(String entity, String selectProperties, QFilter[] filters) {
        return loadSingle(entity, selectProperties, filters);
    }

    /** The row by primary key (all its fields are read; the selected ones among them). */
    public static DynamicObject loadSingleFromCache(Object pk, String entity, String selectProperties) {
        return loadSingleFromCache(pk, entity);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return loadSingle(pk, entity);
    }

    /**
     * Here too selectProperties is ignored; only the order is applied.
     */
    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters, String orderBy) {
        return Orm.sort(Orm.load(entity, filters), orderBy).toArray(new DynamicObject[0]);
    }

    public static java.util.Map<Object, DynamicObject> loadFromCache(Object[] pks, String entity) {
        return loadFromCache(entity, null, new QFilter[] {new QFilter("id", "in", java.util.Arrays.asList(pks))});
    }

    public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
        return loadSingle(entity, null, filters);
    }
}
