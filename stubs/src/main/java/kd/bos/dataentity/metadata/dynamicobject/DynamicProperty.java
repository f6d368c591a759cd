// Stand-in for the platform's dynamic property: a name, a value class and the column that stores it.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty {
    private String name;
    private final Class<?> propertyType;
    private final String alias;
    private final Object defaultValue;
    IDataEntityType parent;

    public DynamicProperty(String name, Class<?> propertyType, String alias, Object defaultValue) {
        this.name = name;
        this.propertyType = propertyType;
        this.alias = alias;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }

    public IDataEntityType getParent() {
        return parent;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public Object getValue(Object dataEntity) {
        return ((DynamicObject) dataEntity).get(name);
    }

    public void setValue(Object dataEntity, Object value) {
        ((DynamicObject) dataEntity).set(name, value);
    }

    public boolean isDbIgnore() {
        return alias == null;
    }
}
