// Stand-in for the platform's delete service (operation package): rows deleted through the ORM stand-in.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Orm;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        return Orm.delete(entity, filters);
    }

    public static int delete(DynamicObjectType type, Object[] pks) {
        return Orm.delete(type.getName(), new QFilter("id", "in", pks));
    }
}
