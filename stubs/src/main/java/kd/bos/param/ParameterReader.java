// Stand-in for the platform's parameter reader: publish objects (t_host_parampublish), the org's account book
// (t_host_orgacctbook) and stored system parameters (t_host_sysparam), all on the basedata route.
package kd.bos.param;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.param.ParamPublishObject;

public class ParameterReader {

    /** The publish objects of an app (cloud null), of a cloud (app null) or of the public node (both null). */
    public static List<ParamPublishObject> getParameterObjects(String cloudId, String appId) {
        String sql = "select fid, fformid, fappid, fcloudid, factbookenable from t_host_parampublish where "
            + (appId != null ? "fappid = ?" : cloudId != null ? "fcloudid = ? and coalesce(fappid, '') = ''"
                : "coalesce(fappid, '') = '' and coalesce(fcloudid, '') = ''") + " order by fid";
        Object[] params = appId != null ? new Object[] {appId} : cloudId != null ? new Object[] {cloudId} : new Object[0];
        return DB.query(DBRoute.basedata, sql, params, rs -> {
            List<ParamPublishObject> list = new ArrayList<>();
            while (rs.next()) {
                ParamPublishObject p = new ParamPublishObject();
                p.setId(rs.getString(1));
                p.setFormId(rs.getString(2));
                p.setAppId(appId != null ? rs.getString(3) : null);
                p.setCloudId(appId == null && cloudId != null ? rs.getString(4) : null);
                p.setActBookEnable("1".equals(rs.getString(5)));
                list.add(p);
            }
            return list;
        });
    }

    public static ParamPublishObject getParameterObject(String cloudId, String appId) {
        List<ParamPublishObject> list = getParameterObjects(cloudId, appId);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The account book (type) id the org keeps its books in, or null. */
    public static Object queryAcctBookId(String cloudId, String appId, String viewType, long orgId) {
        return DB.query(DBRoute.basedata, "select facctbookid from t_host_orgacctbook where forgid = ?", new Object[] {orgId},
            rs -> rs.next() ? (Object) rs.getLong(1) : null);
    }

    /** The stored parameter JSON, or null. */
    public static String loadSystemParameter(String cloudId, String appId, String viewType, long orgId, long acctBookId) {
        return DB.query(DBRoute.basedata, "select fdata from t_host_sysparam where coalesce(fcloudid, '') = ? and coalesce(fappid, '') = ?"
            + " and fviewtype = ? and forgid = ? and facctbookid = ?",
            new Object[] {cloudId == null ? "" : cloudId, appId == null ? "" : appId, viewType, orgId, acctBookId},
            rs -> rs.next() ? rs.getString(1) : null);
    }
}
