// Stand-in for the platform's app service: clouds (bos_devportal_bizcloud), apps (bos_devportal_bizapp) and the
// entities of an app (bos_entityobject), read from their tables.
package kd.bos.servicehelper.devportal;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Meta;
import kd.bos.host.Orm;
import kd.bos.orm.query.QFilter;

public class BizAppServiceHelp {

    private static DynamicObjectCollection sorted(String entity, QFilter... filters) {
        DynamicObjectCollection rows = Orm.load(entity, filters);
        rows.sort((a, b) -> a.getInt("seq") != b.getInt("seq") ? Integer.compare(a.getInt("seq"), b.getInt("seq"))
            : a.getString("number").compareTo(b.getString("number")));
        return rows;
    }

    private static JSONObject info(DynamicObject row) {
        JSONObject name = new JSONObject();
        name.put(RequestContext.get().getLang().toString(), row.getString("name"));
        JSONObject o = new JSONObject();
        o.put("id", row.getString("id"));
        o.put("number", row.getString("number"));
        o.put("name", name);
        return o;
    }

    /** One group per cloud: the cloud first, then its apps. */
    public static JSONArray getAllAppInfo() {
        JSONArray groups = new JSONArray();
        for (DynamicObject cloud : sorted("bos_devportal_bizcloud")) {
            JSONArray group = new JSONArray();
            group.add(info(cloud));
            for (DynamicObject app : sorted("bos_devportal_bizapp", new QFilter("bizcloud", "=", cloud.getString("id")))) {
                group.add(info(app));
            }
            groups.add(group);
        }
        return groups;
    }

    public static DynamicObjectCollection getAllBizApps() {
        return sorted("bos_devportal_bizapp");
    }

    public static String getAppIdByAppNumber(String appNumber) {
        DynamicObjectCollection rows = Orm.load("bos_devportal_bizapp", new QFilter("number", "=", appNumber));
        return rows.isEmpty() ? null : rows.get(0).getString("id");
    }

    /** The app of a form: its entity row's app, else the app its metadata names. */
    public static String getAppIdByFormNum(String formNumber) {
        DynamicObjectCollection rows = Orm.load("bos_entityobject", new QFilter("number", "=", formNumber));
        if (!rows.isEmpty()) {
            return rows.get(0).getString("bizappid");
        }
        return Meta.get(formNumber) == null ? null : Meta.get(formNumber).getString("app");
    }

    /** The run-time tree under "rootNode": clouds and their apps (all, or those of appIds). */
    public static Object getRuntimeSubsysTree(String cloudId, String[] appIds, String bizUnitId, String level) {
        kd.bos.entity.tree.TreeNode root = new kd.bos.entity.tree.TreeNode("", "rootNode", "全部");
        java.util.List<String> only = appIds == null ? null : java.util.Arrays.asList(appIds);
        // getSubsysTree ignores cloudId and bizUnitId here, so in this stub only appIds narrows
        // the run-time tree.
        for (kd.bos.entity.tree.TreeNode cloud : ((kd.bos.entity.tree.TreeNode) getSubsysTree(cloudId, null, bizUnitId, level, true, false, false)).getChildren()) {
            cloud.setParentid(root.getId());
            cloud.getChildren().removeIf(app -> only != null && !only.contains(app.getId()));
            if (!cloud.getChildren().isEmpty()) {
                root.addChild(cloud);
            }
        }
        return root;
    }

    /** The apps of a cloud; empty when the id is no cloud. */
    public static java.util.List<String> getAppsIdByCloudId(String cloudId) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        sorted("bos_devportal_bizapp", new QFilter("bizcloud", "=", cloudId)).forEach(app -> ids.add(app.getString("id")));
        return ids;
    }

    public static String getAppNumByAppId(String appId) {
        DynamicObject app = Orm.loadSingle("bos_devportal_bizapp", appId);
        return app == null ? null : app.getString("number");
    }

    /** The tree of clouds (node data "cloud") and their apps (node data "app") under a root node. */
    public static Object getSubsysTree(String cloudId, java.util.List<String> appIds, String bizUnitId, String level,
        boolean showApps, boolean onlyDeployed, boolean showUnits) {
        // Every argument is ignored in this stub, so the tree always holds all clouds, each with
        // all its apps, and cloudId, appIds, showApps, onlyDeployed and showUnits filter nothing,
        // unlike the platform, whose tree follows them.
        kd.bos.entity.tree.TreeNode root = new kd.bos.entity.tree.TreeNode("", "root", "root");
        for (DynamicObject cloud : sorted("bos_devportal_bizcloud")) {
            kd.bos.entity.tree.TreeNode cn = new kd.bos.entity.tree.TreeNode(root.getId(), cloud.getString("id"), cloud.getString("name"));
            cn.setData("cloud");
            cn.setChildren(new java.util.ArrayList<>());
            for (DynamicObject app : sorted("bos_devportal_bizapp", new QFilter("bizcloud", "=", cloud.getString("id")))) {
                kd.bos.entity.tree.TreeNode an = new kd.bos.entity.tree.TreeNode(cn.getId(), app.getString("id"), app.getString("name"));
                an.setData("app");
                cn.addChild(an);
            }
            root.addChild(cn);
        }
        return root;
    }
}
