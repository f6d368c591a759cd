// Stand-in for the platform's permission helper, on the host's permission rows.
package kd.bos.servicehelper.permission;

import kd.bos.host.HostPermission;
import kd.bos.permission.api.FieldControlRule;

public class PermissionServiceHelper {

    public static boolean hasSpecificPerm(long userId, String appId, String entity, String permItem) {
        return HostPermission.has(userId, appId, entity, permItem);
    }

    public static boolean hasViewPermission(long userId, String entity) {
        return HostPermission.has(userId, null, entity, HostPermission.VIEW);
    }

    public static FieldControlRule getFieldControlRule(long userId, long orgId, String appId, String entity) {
        return HostPermission.fieldRule(userId, entity);
    }
}
