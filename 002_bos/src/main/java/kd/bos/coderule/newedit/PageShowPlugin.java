/*
 * Loads the rule when the edit page opens and opens related forms from the toolbar. init chooses
 * between an existing rule, a copy of one and a new rule. It caches the result with PageCacheUtil,
 * where PageDataPlugin.save finds it, and copies the header values into the model. The show
 * methods pass the rule id, the entity number or the current option values to modal forms or list
 * views.
 */
package kd.bos.coderule.newedit;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.coderule.util.CodeRuleUtils;
import kd.bos.coderule.util.TreeListUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 编码规则编辑界面: 打开时装载规则, 工具栏打开相关表单
 */
public class PageShowPlugin extends ShowFormUtil {

    public PageShowPlugin(AbstractFormPlugin plugin, IDataModel model) {
        super(plugin, model);
    }

    /**
     * 有 id 时装载该规则 (iscopy 为 "true" 时复制为新规则), 否则按 objId 新建业务对象的规则;
     * 规则对象放入页面缓存, 表头字段放入模型
     */
    public void init() {
        FormShowParameter showParameter = getPlugin().getView().getFormShowParameter();
        String id = showParameter.getCustomParam("id");
        String objId = showParameter.getCustomParam("objId");
        boolean isCopy = "true".equals(showParameter.getCustomParam("iscopy"));
        // A blank id, or an id that loads nothing, falls through to creating a new rule.
        DynamicObject rule = StringUtils.isBlank(id) ? null : BusinessDataServiceHelper.loadSingle(id, "bos_coderule");
        if (rule == null) {
            rule = BusinessDataServiceHelper.newDynamicObject("bos_coderule");
            if (StringUtils.isNotBlank(objId)) {
                rule.set("bizobjectid", BusinessDataServiceHelper.loadSingle(objId, "bos_objecttype"));
            }
            // A new rule starts disabled and with isfast off.
            rule.set("enable", "0");
            rule.set("isfast", "0");
        } else if (isCopy) {
            // A copy clears the header id and every row id and starts disabled, so saving it
            // stores a separate rule. The name gets a copy suffix.
            rule.set("id", "");
            rule.set("enable", "0");
            rule.set("name", String.format(ResManager.loadKDString("%s_副本", "PageShowPlugin_0", "bos-coderule"), rule.getString("name")));
            for (DynamicObject row : rule.getDynamicObjectCollection("ruleentry")) {
                row.set("id", 0L);
            }
        }
        // The cached object keeps its entries. Only header properties are copied into the model
        // below; the grid is filled separately.
        PageCacheUtil.putDynamicObjectToPageCache(getPlugin(), rule);
        DynamicObject head = getModel().getDataEntity();
        for (IDataEntityProperty p : head.getDynamicObjectType().getProperties()) {
            if (!"ruleentry".equals(p.getName()) && rule.containsProperty(p.getName())) {
                head.set(p.getName(), rule.get(p.getName()));
            }
        }
        // Marks the freshly loaded values as unchanged.
        getModel().setDataChanged(false);
    }

    public void showFormByOrg(String codeRuleId) {
        Map<String, Object> params = new HashMap<>();
        params.put("codeRuleId", codeRuleId);
        TreeListUtil.showForm(getPlugin().getView(), "bos_coderule_org", params, null, ShowType.Modal, OperationStatus.VIEW);
    }

    public void showFormCondition(String codeRuleId, DynamicObject bizobject, String langName) {
        Map<String, Object> params = new HashMap<>();
        params.put("codeRuleId", codeRuleId);
        // bizobject must not be null here, because its number is read directly.
        params.put("bizobject", bizobject.getString("number"));
        params.put("lang", langName);
        showForm("bos_coderule_condition", params, new CloseCallBack(getPlugin(), "condition"), ShowType.Modal);
    }

    public void showFormMaxserial() {
        showList("bos_coderule_maxserial", ResManager.loadKDString("最大号列表", "CodeRuleTreeListPlugin_5", "bos-coderule"));
    }

    public void showFormIntermitno(String codeRuleId) {
        showList("bos_coderule_intermitno", ResManager.loadKDString("断号列表", "CodeRuleTreeListPlugin_6", "bos-coderule"));
    }

    /**
     * Both list views show only rows whose coderuleid equals the id currently held in the page
     * model.
     */
    private void showList(String formId, String caption) {
        CodeRuleUtils.openBillFormListSingle(getPlugin(), formId,
                Collections.singletonList(new QFilter("coderuleid", "=", getModel().getValue("id"))), null, null, caption);
    }

    /**
     * 选项表单带入当前的选项值, 关闭时由 PageChangePlugin 写回
     */
    public void showFormOptional() {
        Map<String, Object> params = new HashMap<>();
        for (String key : PageChangePlugin.OPTIONS) {
            params.put(key, getModel().getValue(key));
        }
        showForm("bos_coderule_option", params, new CloseCallBack(getPlugin(), "option"), ShowType.Modal);
    }
}
