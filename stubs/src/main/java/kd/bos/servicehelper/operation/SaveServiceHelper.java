// Stand-in for the platform's save service (operation package): rows saved to their entity tables.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Orm;

public class SaveServiceHelper {

    /** The rows saved, with their keys. */
    public static DynamicObject[] save(DynamicObject[] rows) {
        kd.bos.servicehelper.SaveServiceHelper.save(rows);
        return rows;
    }

    /** Stores changed rows. */
    public static void update(DynamicObject[] rows) {
        Orm.save(rows);
    }

    public static DynamicObject[] save(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type, DynamicObject[] rows) {
        return save(rows);
    }

    public static void update(DynamicObject row) {
        save(new DynamicObject[] {row});
    }
}
