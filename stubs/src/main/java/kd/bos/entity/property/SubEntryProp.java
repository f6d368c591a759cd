// Stand-in for the platform's sub-entry property: an entry row's own entry rows.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class SubEntryProp extends EntryProp {

    public SubEntryProp(String name, DynamicObjectType itemType) {
        super(name, itemType);
    }
}
