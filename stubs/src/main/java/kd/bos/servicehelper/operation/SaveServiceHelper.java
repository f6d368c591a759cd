// Stand-in for the platform's save service (operation package): rows saved to their entity tables.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {

    public static Object[] save(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type, DynamicObject[] rows) {
        return save(rows);
    }

    public static Object[] save(DynamicObject[] rows) {
        return kd.bos.servicehelper.SaveServiceHelper.save(rows);
    }

    public static void update(DynamicObject row) {
        save(new DynamicObject[] {row});
    }
}
