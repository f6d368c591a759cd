// Stand-in for the platform's ORM tools: the entity type of an annotated bean class (kd.bos.host.PojoOrm).
package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.PojoOrm;

public class OrmUtils {

    public static DynamicObjectType getDataEntityType(Class<?> cls) {
        return PojoOrm.type(cls);
    }
}
