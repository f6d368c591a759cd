// Stand-in for the platform's multi-select base-data field: rows that each hold one referenced row.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Must-input and complex type come from the wrapped base-data field, which must be non-null.
 */
public class MulBasedataProp extends DynamicCollectionProperty {
    private final BasedataProp refBaseProp;

    public MulBasedataProp(String name, DynamicObjectType itemType, BasedataProp refBaseProp) {
        super(name, itemType);
        this.refBaseProp = refBaseProp;
    }

    public BasedataProp getRefBaseProp() {
        return refBaseProp;
    }

    public boolean isMustInput() {
        return refBaseProp.isMustInput();
    }

    public IDataEntityType getComplexType() {
        return refBaseProp.getComplexType();
    }
}
