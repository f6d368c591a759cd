// Stand-in for the platform's entry property: its value is the collection of entry rows.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicCollectionProperty extends DynamicProperty implements ICollectionProperty {
    private final DynamicObjectType itemType;

    public DynamicCollectionProperty(String name, DynamicObjectType itemType) {
        super(name, DynamicObjectCollection.class, null, null);
        this.itemType = itemType;
    }

    public IDataEntityType getItemType() {
        return itemType;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }
}
