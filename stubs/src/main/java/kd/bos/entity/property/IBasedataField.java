// Stand-in for the platform's base-data field interface.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;

public interface IBasedataField {

    IDataEntityType getComplexType();
}
