/*
 * Marks high-reliability rules in lists by building a copy whose name carries the localized tag,
 * leaving the rule passed in unchanged.
 */
package kd.bos.coderule.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;

/**
 * 高可靠模式的编码规则在列表上的标记
 */
public class CodeRuleFastUtil {

    public static String getTagName() {
        return ResManager.loadKDString("[高可靠]", "CodeRuleFastUtil_0", "bos-coderule");
    }

    /**
     * 复制编码规则对象并在名称前加标记, 原对象不变
     */
    public static DynamicObject getCloneAndAddFastTag(DynamicObject codeRule) {
        DynamicObject clone = new DynamicObject(codeRule.getDynamicObjectType());
        for (IDataEntityProperty p : codeRule.getDynamicObjectType().getProperties()) {
            clone.set(p.getName(), codeRule.get(p.getName()));
        }
        // A rule with no name property, or with a null name, gets the tag alone, because
        // CommonUtil returns an empty string in both cases.
        clone.set("name", getTagName() + CommonUtil.getDynamicObjProperties(codeRule, "name"));
        return clone;
    }
}
