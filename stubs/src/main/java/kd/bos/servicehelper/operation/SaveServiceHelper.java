// Stand-in for the platform's save service (operation package): rows saved through the ORM stand-in.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Orm;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] rows) {
        return Orm.save(rows);
    }
}
