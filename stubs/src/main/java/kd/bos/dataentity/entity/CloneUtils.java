// Stand-in for the platform's data-entity copier: a row copied into another (compatible) type, property by name.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class CloneUtils {
    private final boolean onlyDbProperty;
    private final boolean clearPrimaryKeyValue;

    public CloneUtils(boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        this.onlyDbProperty = onlyDbProperty;
        this.clearPrimaryKeyValue = clearPrimaryKeyValue;
    }

    /** A copy of the row of its own type. */
    public Object clone(DynamicObject source) {
        return clone(source.getDynamicObjectType(), source);
    }

    /**
     * A new row of the type with the source's values of the type's properties (stored ones only when asked;
     * the key left empty when asked). Entries are shared, not copied.
     */
    public Object clone(DynamicObjectType type, DynamicObject source) {
        DynamicObject copy = new DynamicObject(type);
        IDataEntityProperty pk = type.getPrimaryKey();
        for (IDataEntityProperty p : type.getProperties()) {
            if (onlyDbProperty && p.getAlias() == null && !(p instanceof kd.bos.dataentity.metadata.ICollectionProperty)) {
                continue;
            }
            if (clearPrimaryKeyValue && p == pk) {
                continue;
            }
            if (source.containsProperty(p.getName())) {
                copy.set(p.getName(), source.get(p.getName()));
            }
        }
        copy.setParent(source.getParent());
        return copy;
    }
}
