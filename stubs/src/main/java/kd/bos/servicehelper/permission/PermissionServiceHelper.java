// Stand-in for the platform's permission service: answers from rows (t_host_admin: administrators;
// t_host_userperm: a user's permission item on an entity, in an org or app or in all; t_host_fieldperm: hidden fields).
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.HostPermission;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.model.AdminType;

public class PermissionServiceHelper {

    public static boolean isAdminUser(long userId) {
        return DB.query(DBRoute.basedata, "select 1 from t_host_admin where fuserid = ?", new Object[] {userId}, rs -> rs.next());
    }

    public static boolean isAdminUser(long userId, AdminType type) {
        return isAdminUser(userId);
    }

    /** 1 when the user holds the permission item on the entity in the org, else 0. */
    public static int checkPermission(long userId, String dimension, long orgId, String appId, String entityId, String permItemId) {
        return DB.query(DBRoute.basedata, "select 1 from t_host_userperm where fuserid = ? and (forgid = ? or forgid is null) and fentity = ? and fpermitem = ?",
            new Object[] {userId, orgId, entityId, permItemId}, rs -> rs.next()) ? 1 : 0;
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityId, String permItemId) {
        List<Long> orgs = DB.query(DBRoute.basedata, "select distinct forgid from t_host_userperm where fuserid = ? and fentity = ? and fpermitem = ?",
            new Object[] {userId, entityId, permItemId}, rs -> {
                List<Long> ids = new ArrayList<>();
                while (rs.next()) {
                    ids.add(rs.getLong(1));
                }
                return ids;
            });
        // a row without an org (read as 0) holds the item in every org, as an administrator does
        return new HasPermOrgResult(orgs, isAdminUser(userId) || orgs.contains(0L));
    }

    public static boolean hasSpecificPerm(long userId, String appId, String entity, String permItem) {
        return HostPermission.has(userId, appId, entity, permItem);
    }

    public static boolean hasNewPermission(long userId, String appId, String entity) {
        return HostPermission.has(userId, appId, entity, HostPermission.NEW);
    }

    public static boolean hasViewPermission(long userId, String entity) {
        return HostPermission.has(userId, null, entity, HostPermission.VIEW);
    }

    public static FieldControlRule getFieldControlRule(long userId, long orgId, String appId, String entity) {
        return HostPermission.fieldRule(userId, entity);
    }

    /** 1 when the user holds the function's permission item on the entity (t_host_userperm), else 0. */
    public static int checkFunctionPermission(long userId, long orgId, String entity, String permItem) {
        return HostPermission.has(userId, null, entity, permItem) ? 1 : 0;
    }
}
