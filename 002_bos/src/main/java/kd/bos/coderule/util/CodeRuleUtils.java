/*
 * Helpers used around the code rule list. clearCache drops the cached data tied to given rules,
 * and isDuplicateCodeRule enforces one enabled rule per business object. The open and show methods
 * build list or modal form parameters and show them on the plugin's view, and waitLog sends an
 * AppLogInfo to the operation log.
 */
package kd.bos.coderule.util;

import java.util.List;
import java.util.Map;

import kd.bos.coderule.service.cache.CodeRuleCacheMrg;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 编码规则工具: 缓存清理, 重复规则检查, 打开相关列表与表单, 日志
 */
public class CodeRuleUtils {

    /**
     * 业务对象的编码规则缓存所用的类型, 缓存以业务对象id为键
     */
    public static DynamicObjectType getDynamicObjectType() {
        return EntityMetadataCache.getDataEntityType("bos_coderule");
    }

    public static void clearCache(String[] codeRuleIds) {
        // Ids that are not in bos_coderule are absent from the result, so they clear nothing.
        DynamicObject[] rules = BusinessDataServiceHelper.load("bos_coderule", "id, bizobjectid",
                new QFilter("id", "in", codeRuleIds).toArray());
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(getDynamicObjectType());
        for (DynamicObject rule : rules) {
            // A rule with no business object skips the entity cache but still has its number
            // caches cleared.
            if (rule.getDynamicObject("bizobjectid") != null) {
                cacheManager.removeByPrimaryKey(rule.getDynamicObject("bizobjectid").getPkValue());
            }
            String id = rule.getString("id");
            // The same rule id is passed to the break-number, serial-number and max-serial-number
            // cache types in turn.
            CodeRuleCacheMrg.clearCacheWithPrefix(CodeRuleCacheMrg.getType4BreakNumber(), id);
            CodeRuleCacheMrg.clearCacheWithPrefix(CodeRuleCacheMrg.getType4SerialNumber(), id);
            CodeRuleCacheMrg.clearCacheWithPrefix(CodeRuleCacheMrg.getType4MaxSerialNumber(), id);
        }
    }

    /**
     * 同一业务对象只能有一条启用的编码规则; 有其他启用的规则时返回提示, 否则为空串
     */
    public static String isDuplicateCodeRule(String bizObjectId, String codeRuleId, String orgId, String condition) {
        // Enable is compared as the string "1", so only enabled rules of the same business object
        // count.
        QFilter filter = new QFilter("bizobjectid", "=", bizObjectId).and(new QFilter("enable", "=", "1"));
        // A null codeRuleId excludes nothing. Otherwise the rule being checked is left out, so it
        // never conflicts with itself.
        if (codeRuleId != null) {
            filter.and(new QFilter("id", "!=", codeRuleId));
        }
        DynamicObject[] rules = BusinessDataServiceHelper.load("bos_coderule", "id, name", filter.toArray());
        // An empty string, never null, means there is no conflict.
        if (rules.length == 0) {
            return "";
        }
        // When several rules conflict, only the first one loaded is named in the message.
        return String.format(ResManager.loadKDString("该业务对象已有启用的编码规则“%s”，请禁用后再启用。", "CodeRuleUtils_0", "bos-coderule"),
                rules[0].getString("name"));
    }

    public static void openBillFormList(AbstractFormPlugin plugin, String formId, List<QFilter> filters) {
        openBillFormListSingle(plugin, formId, filters, null, null, null);
    }

    public static void openBillFormListSingle(AbstractFormPlugin plugin, String formId, List<QFilter> filters, String pageId,
                                              Map<String, Object> customParams, String caption) {
        ListShowParameter param = new ListShowParameter();
        param.setFormId(formId);
        // The same form id is set as both the list's form and its bill form.
        param.setBillFormId(formId);
        param.getListFilterParameter().setQFilters(filters);
        // Always opens in a new main tab, unlike showForm below, which is modal.
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        param.setPageId(pageId);
        param.setCaption(caption);
        // A null customParams keeps whatever the parameter object already holds.
        if (customParams != null) {
            param.setCustomParams(customParams);
        }
        plugin.getView().showForm(param);
    }

    public static void showForm(AbstractFormPlugin plugin, String formId, String caption, Map<String, Object> params,
                                CloseCallBack closeCallBack) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        param.setCaption(caption);
        param.getOpenStyle().setShowType(ShowType.Modal);
        if (params != null) {
            param.setCustomParams(params);
        }
        if (closeCallBack != null) {
            param.setCloseCallBack(closeCallBack);
        }
        plugin.getView().showForm(param);
    }

    /**
     * Only the operation name and description of the AppLogInfo are written. The row is saved at
     * once through AppLogUtil.write, stamped with the current user and time.
     */
    public static void waitLog(AppLogInfo appLogInfo) {
        AppLogUtil.write(appLogInfo.getOpName(), appLogInfo.getOpDescription());
    }
}
