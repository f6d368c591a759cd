// Stand-in for the platform's scalar property.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {

    /** A text property not stored in any column, named later. */
    public DynamicSimpleProperty() {
        this(null, String.class, null, null);
    }

    public DynamicSimpleProperty(String name, Class<?> propertyType, String alias) {
        this(name, propertyType, alias, null);
    }

    public DynamicSimpleProperty(String name, Class<?> propertyType, String alias, Object defaultValue) {
        super(name, propertyType, alias, defaultValue);
    }
}
