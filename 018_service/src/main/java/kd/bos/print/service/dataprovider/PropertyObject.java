package kd.bos.print.service.dataprovider;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * A field's value as read along a field path, with the property that holds it.
 */
public class PropertyObject {
    private final DynamicProperty property;
    private final Object value;

    public PropertyObject(DynamicProperty property, Object value) {
        this.property = property;
        this.value = value;
    }

    public DynamicProperty getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }
}
