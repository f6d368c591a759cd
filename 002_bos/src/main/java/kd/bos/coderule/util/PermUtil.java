/*
 * Answers code rule permission checks from a deny list. Each public method fixes one operation
 * name and passes it to validate.
 */
package kd.bos.coderule.util;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 编码规则的操作权限: 用户在 bos_coderule_perm 中被拒绝的操作不允许
 */
public class PermUtil {

    private static boolean validate(long userId, String operation) {
        QFilter filter = new QFilter("userid", "=", userId).and(new QFilter("operation", "=", operation));
        // A bos_coderule_perm row for the user and operation means denied; no row means allowed.
        // With a row (5, "delete"), validateForDelete(5) is false while validateForSave(5) stays
        // true.
        return !QueryServiceHelper.exists("bos_coderule_perm", filter.toArray());
    }

    public static boolean validateForSave(long userId) {
        return validate(userId, "save");
    }

    public static boolean validateForDelete(long userId) {
        return validate(userId, "delete");
    }

    public static boolean validateForEnable(long userId) {
        return validate(userId, "enable");
    }

    public static boolean validateForDisable(long userId) {
        return validate(userId, "disable");
    }

    public static boolean validateForUpdate(long userId) {
        return validate(userId, "update");
    }
}
