// Stand-in for the platform's user settings: a user's saved setting under a key, from rows of
// t_host_usersetting (fuserid, fkey, fvalue).
package kd.bos.servicehelper.user;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class UserConfigServiceHelper {

    public static String getSetting(long userId, String key) {
        return DB.query(DBRoute.basedata, "select fvalue from t_host_usersetting where fuserid = ? and fkey = ?",
            new Object[] {userId, key}, rs -> rs.next() ? rs.getString(1) : null);
    }

    public static void setSetting(long userId, String key, String value) {
        DB.update(DBRoute.basedata, "delete from t_host_usersetting where fuserid = ? and fkey = ?", new Object[] {userId, key});
        DB.update(DBRoute.basedata, "insert into t_host_usersetting (fuserid, fkey, fvalue) values (?, ?, ?)",
            new Object[] {userId, key, value});
    }
}
