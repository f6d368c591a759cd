// The host's ORM of annotated beans (kd.bos.dataentity.metadata.clr annotations): a bean class is an entity type
// whose properties are its annotated getters; rows are read into new beans by their key and written by insert,
// in the same tables the raw SQL uses.
package kd.bos.host;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.clr.DataEntityTypeAttribute;
import kd.bos.dataentity.metadata.clr.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class PojoOrm {
    private static final Map<Class<?>, PojoType> TYPES = new ConcurrentHashMap<>();

    /** The entity type of a bean class: its annotated getters; a class without annotations is a type of its name. */
    public static DynamicObjectType type(Class<?> cls) {
        DataEntityTypeAttribute entity = cls.getAnnotation(DataEntityTypeAttribute.class);
        if (entity == null) {
            return new DynamicObjectType(cls.getSimpleName());
        }
        return TYPES.computeIfAbsent(cls, c -> new PojoType(c, entity));
    }

    public static class PojoType extends DynamicObjectType {
        private final Class<?> beanClass;
        private final List<Method> getters = new ArrayList<>();

        PojoType(Class<?> beanClass, DataEntityTypeAttribute entity) {
            super(entity.name());
            this.beanClass = beanClass;
            setAlias(entity.tableName());
            setDBRouteKey(entity.dbRouteKey());
            for (Method m : beanClass.getMethods()) {
                SimplePropertyAttribute column = m.getAnnotation(SimplePropertyAttribute.class);
                if (column != null) {
                    getters.add(m);
                    registerProperty(new DynamicSimpleProperty(property(m), m.getReturnType(), column.alias(), null),
                        column.isPrimaryKey());
                }
            }
        }

        private static String property(Method getter) {
            String name = getter.getName().substring(getter.getName().startsWith("is") ? 2 : 3);
            return Character.toLowerCase(name.charAt(0)) + name.substring(1);
        }

        private Method setter(Method getter) throws NoSuchMethodException {
            return beanClass.getMethod("set" + getter.getName().substring(getter.getName().startsWith("is") ? 2 : 3),
                getter.getReturnType());
        }
    }

    /** The bean with this key, or null. */
    public static Object read(PojoType type, Object pk) {
        String sql = "select * from " + type.getAlias() + " where " + type.getPrimaryKey().getAlias() + " = ?";
        try (PreparedStatement ps = Store.prepare(type.getDBRouteKey(), sql, new Object[] {pk}); ResultSet rs = ps.executeQuery()) {
            if (!rs.next()) {
                return null;
            }
            Object bean = type.beanClass.getDeclaredConstructor().newInstance();
            for (Method getter : type.getters) {
                Object v = rs.getObject(getter.getAnnotation(SimplePropertyAttribute.class).alias());
                type.setter(getter).invoke(bean, value(getter.getReturnType(), v));
            }
            return bean;
        } catch (SQLException | ReflectiveOperationException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    private static Object value(Class<?> t, Object v) {
        if (v == null) {
            return t == long.class ? 0L : t == int.class ? 0 : t == boolean.class ? false : null;
        } else if (t == long.class || t == Long.class) {
            return ((Number) v).longValue();
        } else if (t == int.class || t == Integer.class) {
            return ((Number) v).intValue();
        } else if (t == String.class) {
            return v.toString();
        }
        return v;
    }

    /** Inserts the beans as new rows. */
    public static void save(PojoType type, Object[] beans) {
        List<String> columns = new ArrayList<>();
        for (Method getter : type.getters) {
            columns.add(getter.getAnnotation(SimplePropertyAttribute.class).alias());
        }
        String sql = "insert into " + type.getAlias() + " (" + String.join(",", columns) + ") values ("
            + String.join(",", Collections.nCopies(columns.size(), "?")) + ")";
        for (Object bean : beans) {
            List<Object> values = new ArrayList<>();
            try {
                for (Method getter : type.getters) {
                    values.add(getter.invoke(bean));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            DB.update(DBRoute.of(type.getDBRouteKey()), sql, values.toArray());
        }
        HostLog.record("rows saved " + type.getName() + " " + beans.length);
    }

    /** Deletes the rows with these keys. */
    public static void delete(PojoType type, Object[] pks) {
        int n = 0;
        for (Object pk : pks) {
            n += DB.update(DBRoute.of(type.getDBRouteKey()), "delete from " + type.getAlias() + " where "
                + type.getPrimaryKey().getAlias() + " = ?", new Object[] {pk});
        }
        HostLog.record("rows deleted " + type.getName() + " " + n);
    }
}
