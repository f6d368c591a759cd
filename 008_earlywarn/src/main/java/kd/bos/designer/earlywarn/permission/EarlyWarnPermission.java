/*
 * Permission checks for early-warning designer operations.
 */
package kd.bos.designer.earlywarn.permission;

import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 预警功能权限校验
 */
public class EarlyWarnPermission {

    private EarlyWarnPermission() {
    }

    /**
     * 用户是否拥有操作需要的全部权限项
     */
    public static boolean permissionVerification(EarlyWarnPermissionEnum operation, long userId, String appId, String entity) {
        // Every item must be granted for the user, app and entity; the first missing item returns
        // false, and an operation with no items passes.
        for (String item : operation.getPermItems()) {
            if (!PermissionServiceHelper.hasSpecificPerm(userId, appId, entity, item)) {
                return false;
            }
        }
        return true;
    }
}
