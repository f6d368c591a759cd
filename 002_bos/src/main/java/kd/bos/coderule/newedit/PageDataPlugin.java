/*
 * Validates and saves the code rule being edited. checkData stops at the first failure and appends
 * one message. save merges the page's header and entry values into a rule object, saves it, then
 * writes the id and the saved object back to the page. For a new rule that object comes from the
 * page cache; for an existing rule it is reloaded from storage.
 */
package kd.bos.coderule.newedit;

import kd.bos.coderule.enums.CodeRuleEntryTypeEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 编码规则编辑界面: 保存前校验与保存
 */
public class PageDataPlugin {

    private final AbstractFormPlugin plugin;
    private final IDataModel model;

    public PageDataPlugin(AbstractFormPlugin plugin, IDataModel model) {
        this.plugin = plugin;
        this.model = model;
    }

    /**
     * 校验不通过时把提示写入 errMsg 并返回 false
     */
    public boolean checkData(StringBuilder errMsg) {
        if (model.getValue("bizobjectid") == null) {
            errMsg.append(ResManager.loadKDString("业务对象不能为空。", "CodeRuleNewEditPlugin_0", "bos-coderule"));
            return false;
        }
        if (StringUtils.isBlank(model.getValue("name"))) {
            errMsg.append(ResManager.loadKDString("编码规则名称不能为空。", "PageDataPlugin_0", "bos-coderule"));
            return false;
        }
        DynamicObjectCollection rows = model.getEntryEntity(PageChangePlugin.ENTRY);
        if (rows.isEmpty()) {
            errMsg.append(ResManager.loadKDString("编码规则至少需要一张卡片。", "PageDataPlugin_1", "bos-coderule"));
            return false;
        }
        // Rows are checked in order and messages number them from 1. For example, a blank fixed
        // value on the second row reports card 2.
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            CodeRuleEntryTypeEnum type = CodeRuleEntryTypeEnum.getEnums(row.getString("attributetype"));
            if (type == null) {
                errMsg.append(String.format(ResManager.loadKDString("第%s张卡片的属性类型不能为空。", "PageDataPlugin_2", "bos-coderule"), i + 1));
                return false;
            }
            if (type == CodeRuleEntryTypeEnum.TYPE_CONST && StringUtils.isBlank(row.getString("fixval"))) {
                errMsg.append(String.format(ResManager.loadKDString("第%s张卡片是常量，设置值不能为空。", "PageDataPlugin_3", "bos-coderule"), i + 1));
                return false;
            }
            // A serial row needs a positive length and step. The initial value is not checked
            // here.
            if (type == CodeRuleEntryTypeEnum.TYPE_SEQ && (row.getInt("length") <= 0 || row.getLong("step") <= 0)) {
                errMsg.append(String.format(ResManager.loadKDString("第%s张卡片是流水号，长度和步长必须大于0。", "PageDataPlugin_4", "bos-coderule"), i + 1));
                return false;
            }
        }
        return true;
    }

    /**
     * 新规则以页面缓存中的规则对象为底, 已有规则重新读取; 表头与分录取界面的值后保存
     */
    public void save(String ruleId, DynamicObject bizobject) {
        // A blank ruleId means the rule is not stored yet, so the object cached by
        // PageShowPlugin.init is the base. That object must be in the page cache.
        DynamicObject rule = StringUtils.isBlank(ruleId) ? PageCacheUtil.getDynamicObjectFromPageCache(plugin)
                : BusinessDataServiceHelper.loadSingle(ruleId, "bos_coderule");
        DynamicObject head = model.getDataEntity();
        for (IDataEntityProperty p : head.getDynamicObjectType().getProperties()) {
            // id and enable are never copied from the page, so editing cannot change the stored
            // key or the enabled state. Collections are handled below.
            if (!(p instanceof ICollectionProperty) && !"id".equals(p.getName()) && !"enable".equals(p.getName())
                    && rule.containsProperty(p.getName())) {
                rule.set(p.getName(), head.get(p.getName()));
            }
        }
        // The caller's business object overrides anything the header copy set.
        rule.set("bizobjectid", bizobject);
        DynamicObjectCollection entries = rule.getDynamicObjectCollection(PageChangePlugin.ENTRY);
        // Entries are rebuilt from scratch, and row ids on the page are not carried over.
        entries.clear();
        for (DynamicObject source : model.getEntryEntity(PageChangePlugin.ENTRY)) {
            DynamicObject row = entries.addNew();
            for (IDataEntityProperty p : row.getDynamicObjectType().getProperties()) {
                if (!"id".equals(p.getName()) && !(p instanceof ICollectionProperty) && source.containsProperty(p.getName())) {
                    row.set(p.getName(), source.get(p.getName()));
                }
            }
        }
        SaveServiceHelper.save(new DynamicObject[]{rule});
        // The saved id goes to the header, and the saved object replaces the cached one, so the
        // page now refers to the stored rule.
        head.set("id", rule.getString("id"));
        PageCacheUtil.putDynamicObjectToPageCache(plugin, rule);
        model.setDataChanged(false);
        plugin.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "PageDataPlugin_5", "bos-coderule"));
    }
}
