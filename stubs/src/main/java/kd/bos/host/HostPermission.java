// The stand-in permission service: answers from rows of t_host_userperm (user, app, entity, permission item) and
// t_host_fieldperm (fields a user may not read). A blank app in a row grants in every app.
package kd.bos.host;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.PermissionService;

public class HostPermission implements PermissionService {
    public static final String VIEW = "47150e89000000ac";
    /** The item the stand-in knows for "new" (the code names no id for it). */
    public static final String NEW = "new";

    public static boolean has(long userId, String appId, String entity, String permItem) {
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder("select count(*) from t_host_userperm where fuserid = ? and fentity = ?");
        params.add(userId);
        params.add(entity);
        if (appId != null) {
            sql.append(" and (fappid = ? or fappid is null or fappid = '')");
            params.add(appId);
        }
        if (permItem != null) {
            sql.append(" and fpermitem = ?");
            params.add(permItem);
        }
        return DB.query(DBRoute.basedata, sql.toString(), params.toArray(), rs -> rs.next() && rs.getInt(1) > 0);
    }

    public boolean hasViewPermission(long userId, String appId, String entity) {
        return has(userId, appId, entity, VIEW);
    }

    public boolean checkPermission(long userId, String appId, String entity, String permItem) {
        return has(userId, appId, entity, permItem);
    }

    /** The user's field rules on a form: one rule for every organisation, or none when no field is closed. */
    public kd.bos.permission.api.FieldControlRules getFieldControlRules(long userId, String appId, String formId) {
        FieldControlRule rule = fieldRule(userId, formId);
        kd.bos.permission.api.FieldControlRules rules = new kd.bos.permission.api.FieldControlRules();
        if (!rule.getCanNotReadFields().isEmpty()) {
            rules.getFieldControlRuleDtos().add(new kd.bos.permission.api.FieldControlRuleDto(0L, rule));
        }
        return rules;
    }

    public static FieldControlRule fieldRule(long userId, String entity) {
        Set<String> fields = DB.query(DBRoute.basedata, "select ffield from t_host_fieldperm where fuserid = ? and fentity = ?",
            new Object[] {userId, entity}, rs -> {
                Set<String> s = new HashSet<>();
                while (rs.next()) {
                    s.add(rs.getString(1));
                }
                return s;
            });
        return new FieldControlRule(fields);
    }
}
