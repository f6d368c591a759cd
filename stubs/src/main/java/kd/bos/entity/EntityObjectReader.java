// Stand-in for the platform's reader of entity objects: the numbers of the entities of an app, or of the apps of a
// cloud (bos_entityobject by app, bos_devportal_bizapp by cloud).
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Orm;
import kd.bos.orm.query.QFilter;

public class EntityObjectReader {

    public static List<String> loadEntityNumbersInApp(String appId, QFilter[] filters) {
        List<String> numbers = new ArrayList<>();
        List<QFilter> all = new ArrayList<>(java.util.Arrays.asList(filters));
        all.add(new QFilter("bizappid", "=", appId));
        for (DynamicObject row : Orm.load("bos_entityobject", all.toArray(new QFilter[0]))) {
            numbers.add(row.getString("number"));
        }
        return numbers;
    }

    /**
     * Tree nodes of the base and bill forms of an app (id and text the entity's number and name). The stand-in's
     * entity objects have no template flag: a filter on one is left out.
     */
    public static List<kd.bos.entity.tree.TreeNode> buildBillNodesInApp(String appId, QFilter[] filters) {
        List<kd.bos.entity.tree.TreeNode> nodes = new ArrayList<>();
        for (DynamicObject row : Orm.load("bos_entityobject", new QFilter("bizappid", "=", appId),
                new QFilter("modeltype", "in", java.util.Arrays.asList("BaseFormModel", "BillFormModel")))) {
            nodes.add(new kd.bos.entity.tree.TreeNode("app_" + appId, row.getString("number"), row.getString("name")));
        }
        return nodes;
    }

    public static List<String> loadEntityNumbersInCloud(String cloudId, QFilter[] filters) {
        List<String> numbers = new ArrayList<>();
        for (DynamicObject app : Orm.load("bos_devportal_bizapp", new QFilter("bizcloud", "=", cloudId))) {
            numbers.addAll(loadEntityNumbersInApp(app.getString("id"), filters));
        }
        return numbers;
    }
}
