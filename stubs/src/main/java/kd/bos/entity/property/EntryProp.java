// Stand-in for the platform's entry property: a bill's entry rows.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Named after its item type when that is an EntityType, else itself.
 */
public class EntryProp extends DynamicCollectionProperty {

    public EntryProp(String name, DynamicObjectType itemType) {
        super(name, itemType);
    }

    public LocaleString getDisplayName() {
        return new LocaleString(getDynamicCollectionItemPropertyType() instanceof kd.bos.entity.EntityType
            ? ((kd.bos.entity.EntityType) getDynamicCollectionItemPropertyType()).getDisplayName().toString() : getName());
    }
}
