// Stand-in for the platform's scalar property.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {

    public DynamicSimpleProperty(String name, Class<?> propertyType, String alias, Object defaultValue) {
        super(name, propertyType, alias, defaultValue);
    }
}
