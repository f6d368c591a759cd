// Stand-in for the platform's join property of a query entity: a field taken from a joined entity.
package kd.bos.entity.list;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class JoinProperty extends DynamicProperty {

    public JoinProperty(String name, Class<?> propertyType) {
        super(name, propertyType, null, null);
    }
}
