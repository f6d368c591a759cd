// Stand-in for the platform's save service.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Orm;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] rows) {
        return Orm.save(rows);
    }
}
