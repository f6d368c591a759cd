// Stand-in for the platform's reference property: the column keeps the id, the value is the referenced row.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicComplexProperty extends DynamicProperty implements IComplexProperty {
    private final String refEntity;
    private IDataEntityType complexType;

    public DynamicComplexProperty(String name, String alias, String refEntity) {
        super(name, DynamicObject.class, alias, null);
        this.refEntity = refEntity;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public IDataEntityType getComplexType() {
        if (complexType == null) {
            complexType = kd.bos.host.Meta.type(refEntity);
        }
        return complexType;
    }

    /**
     * The referenced entity's type, whose properties a dotted key like "customer.number" reads.
     */
    public kd.bos.entity.MainEntityType getDynamicComplexPropertyType() {
        return (kd.bos.entity.MainEntityType) getComplexType();
    }
}
