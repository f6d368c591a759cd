// Stand-in for the platform's parameter writer: one stored JSON per cloud, app, org view, org and account book.
package kd.bos.param;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.HostLog;

public class ParameterWriter {

    public static void saveSystemParameter(String cloudId, String appId, String viewType, Long orgId, long acctBookId, String json) {
        Object[] key = {cloudId == null ? "" : cloudId, appId == null ? "" : appId, viewType, orgId, acctBookId};
        DB.update(DBRoute.basedata, "delete from t_host_sysparam where coalesce(fcloudid, '') = ? and coalesce(fappid, '') = ?"
            + " and fviewtype = ? and forgid = ? and facctbookid = ?", key);
        DB.update(DBRoute.basedata, "insert into t_host_sysparam (fcloudid, fappid, fviewtype, forgid, facctbookid, fdata) values (?, ?, ?, ?, ?, ?)",
            new Object[] {key[0], key[1], viewType, orgId, acctBookId, json});
        HostLog.record("system parameter saved " + (cloudId == null ? "" : cloudId) + "/" + (appId == null ? "" : appId)
            + " org " + orgId + " book " + acctBookId + ": " + json);
    }
}
