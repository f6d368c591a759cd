// Stand-in for the platform's dynamic object: a row of an entity type. Properties are found regardless of case,
// getters convert leniently (as the platform's do), and "a.b" reads through a reference.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                values.put(key(p.getName()),
                    new DynamicObjectCollection(((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType(), this));
            } else {
                values.put(key(p.getName()), ((DynamicProperty) p).getDefaultValue());
            }
        }
    }

    private static String key(String name) {
        return name.toLowerCase();
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(key(name));
    }

    public Object get(String name) {
        String k = key(name);
        if (!values.containsKey(k) && name.contains(".")) {
            int dot = name.indexOf('.');
            Object ref = get(name.substring(0, dot));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(dot + 1)) : null;
        }
        // "<reference>_id": the key of the referenced row
        if (!values.containsKey(k) && k.endsWith("_id") && values.containsKey(k.substring(0, k.length() - 3))) {
            Object ref = values.get(k.substring(0, k.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        return values.get(k);
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    public void set(String name, Object value) {
        values.put(key(name), value);
    }

    public void set(IDataEntityProperty property, Object value) {
        set(property.getName(), value);
    }

    public Object getPkValue() {
        IDataEntityProperty pk = type.getPrimaryKey();
        return get(pk == null ? "id" : pk.getName());
    }

    public String getString(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        return v == null ? null : v.toString();
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        String s = v == null ? "" : v.toString().trim();
        return s.isEmpty() ? 0 : new BigDecimal(s).longValue();
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        String s = v == null ? "" : v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public BigDecimal getBigDecimal(IDataEntityProperty property) {
        return getBigDecimal(property.getName());
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v == null || v.toString().trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString().trim());
    }

    public Date getDate(String name) {
        Object v = get(name);
        return v instanceof Date ? (Date) v : null;
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /** The value of the property at a position of the type. */
    public String getString(int index) {
        Object v = get(type.getProperties().get(index).getName());
        return v == null ? null : v.toString();
    }

    public long getLong(int index) {
        Object v = get(type.getProperties().get(index).getName());
        return v instanceof Number ? ((Number) v).longValue() : v == null ? 0L : Long.parseLong(v.toString());
    }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        return v instanceof LocaleString ? (LocaleString) v : new LocaleString(v == null ? null : v.toString());
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
