// Stand-in for the platform's entity type: a bill's or an entry's type, with lookups across its entries.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {

    public EntityType(String name) {
        super(name);
    }

    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return super.getDisplayName();
    }

    /** This type and every entry under it, by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        all.put(getName(), this);
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof ICollectionProperty && ((ICollectionProperty) p).getItemType() instanceof EntityType) {
                all.putAll(((EntityType) ((ICollectionProperty) p).getItemType()).getAllEntities());
            }
        }
        return all;
    }

    /** The fields of this type and of its entries, by name (a head field wins over an entry field). */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> all = new LinkedHashMap<>();
        for (EntityType t : getAllEntities().values()) {
            for (IDataEntityProperty p : t.getProperties()) {
                if (!(p instanceof ICollectionProperty)) {
                    all.putIfAbsent(p.getName(), p);
                }
            }
        }
        return all;
    }

    /** This type's own fields (its entries' rows aside), by name. */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty p : getProperties()) {
            if (!(p instanceof ICollectionProperty)) {
                fields.put(p.getName(), p);
            }
        }
        return fields;
    }

    public IDataEntityProperty findProperty(String name) {
        IDataEntityProperty p = getProperty(name);
        return p != null ? p : getAllFields().get(name);
    }
}
