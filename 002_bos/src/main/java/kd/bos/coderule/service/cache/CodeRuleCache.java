/*
 * Converts code rule records into CodeRuleInfo objects. It works either from a record already
 * loaded or by loading rules by id with the fields the numbering service reads.
 */
package kd.bos.coderule.service.cache;

import java.util.HashMap;
import java.util.Map;

import kd.bos.coderule.api.CodeRuleEntryInfo;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 编码规则信息: 从编码规则表重新读取
 */
public class CodeRuleCache {

    public static CodeRuleInfo reloadCodeRuleById(String codeRuleId) {
        // Returns null when no rule has that id.
        return reloadCodeRuleByIds(new String[]{codeRuleId}).get(codeRuleId);
    }

    public static Map<String, CodeRuleInfo> reloadCodeRuleByIds(String[] codeRuleIds) {
        // Ids that match no rule are simply absent from the map. The map is keyed by the id string
        // read back from each record.
        Map<String, CodeRuleInfo> infos = new HashMap<>(codeRuleIds.length);
        // Only the listed header and entry fields are loaded, and they match the fields
        // toCodeRuleInfo reads. A field read there needs to be listed here as well.
        DynamicObject[] rules = BusinessDataServiceHelper.load("bos_coderule",
                "id,name,splitsign,isfast,isnonbreak,ruleentry.attributetype,ruleentry.fixval,ruleentry.format,"
                        + "ruleentry.valueatribute,ruleentry.length,ruleentry.initial,ruleentry.step,ruleentry.addchar,"
                        + "ruleentry.addstyle,ruleentry.cutstyle,ruleentry.issortitem",
                new QFilter("id", "in", codeRuleIds).toArray());
        for (DynamicObject rule : rules) {
            infos.put(rule.getString("id"), toCodeRuleInfo(rule));
        }
        return infos;
    }

    public static CodeRuleInfo toCodeRuleInfo(DynamicObject rule) {
        CodeRuleInfo info = new CodeRuleInfo();
        info.setId(rule.getString("id"));
        info.setName(rule.getString("name"));
        info.setSplitSign(rule.getString("splitsign"));
        info.setFast(rule.getBoolean("isfast"));
        info.setNonBreak(rule.getBoolean("isnonbreak"));
        // Entries are appended in collection order, which is the order buildNumber joins them in.
        for (DynamicObject row : rule.getDynamicObjectCollection("ruleentry")) {
            CodeRuleEntryInfo entry = new CodeRuleEntryInfo();
            entry.setAttributeType(row.getString("attributetype"));
            entry.setFixVal(row.getString("fixval"));
            entry.setFormat(row.getString("format"));
            entry.setValueAtribute(row.getString("valueatribute"));
            entry.setLength(row.getInt("length"));
            entry.setInitial(row.getLong("initial"));
            entry.setStep(row.getLong("step"));
            entry.setAddChar(row.getString("addchar"));
            entry.setAddStyle(row.getString("addstyle"));
            entry.setCutStyle(row.getString("cutstyle"));
            entry.setSortItem(row.getBoolean("issortitem"));
            info.getRuleEntry().add(entry);
        }
        return info;
    }
}
