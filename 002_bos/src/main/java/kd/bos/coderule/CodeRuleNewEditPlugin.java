/*
 * Edit form for a single code rule. Showing forms, reacting to changes, entry editing and saving
 * are all delegated to five helper objects built in initialize over the same view and model.
 * afterCreateNewData loads the rule named by the "id" custom parameter; if its business object or
 * rule entries are missing, it sets "error_tag" in the page cache, and every later handler returns
 * at once. Edit clicks and saves are refused while the rule is enabled or the form is in view
 * status. Saving a rule that already has max serial rows needs a Yes in confirmCallBack. Toolbar
 * actions end by clearing the rule's caches.
 */
package kd.bos.coderule;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.coderule.newedit.PageCacheUtil;
import kd.bos.coderule.newedit.PageChangeEntryPlugin;
import kd.bos.coderule.newedit.PageChangePlugin;
import kd.bos.coderule.newedit.PageDataPlugin;
import kd.bos.coderule.newedit.PageShowEntryPlugin;
import kd.bos.coderule.newedit.PageShowPlugin;
import kd.bos.coderule.service.cache.CodeRuleCacheMrg;
import kd.bos.coderule.util.CodeRuleUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

public class CodeRuleNewEditPlugin extends AbstractFormPlugin {
    public static final String BIZOBJECTID = "bizobjectid";

    /**
     * These are set only in initialize, which must run before any event handler uses them.
     */
    private PageShowPlugin pageShowPlugin;
    private PageShowEntryPlugin pageShowEntryPlugin;
    private PageChangePlugin pageChangePlugin;
    private PageChangeEntryPlugin pageChangeEntryPlugin;
    private PageDataPlugin pageDataPlugin;

    /**
     * "toolbarap" items are routed to itemClick, and the four control keys are routed to click.
     */
    @Override
    public void initialize() {
        this.pageShowPlugin = new PageShowPlugin(this, this.getModel());
        this.pageShowEntryPlugin = new PageShowEntryPlugin(this, this.getModel());
        this.pageChangePlugin = new PageChangePlugin(this, this.getModel());
        this.pageChangeEntryPlugin = new PageChangeEntryPlugin(this, this.getModel());
        this.pageDataPlugin = new PageDataPlugin(this, this.getModel());
        this.addItemClickListeners("toolbarap");
        this.addClickListeners("addcard", "delcard","format","valueatributeshow");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // A blank id means a new rule, so the integrity check is skipped.
        String id = (String) this.getView().getFormShowParameter().getCustomParam("id");
        if (StringUtils.isNotBlank(id)) {
            QFilter[] qfArr = new QFilter[1];
            qfArr[0] = new QFilter("id", "=", id);
            StringBuilder selectFields = new StringBuilder();
            selectFields.append("id, bizobjectid, name, splitsign, appmode, bizobjectid.number");
            selectFields.append(", isserialnumber, islog, isapporg, isappcondition, isupdaterecover, ischeckcode");
            selectFields.append(", isaddview, ismodifiable, isnonbreak, isunique, isfast");
            selectFields.append(", ruleentry.id, ruleentry.attributetype");
            selectFields.append(", ruleentry.fixval, ruleentry.format, ruleentry.attusingmode");
            selectFields.append(", ruleentry.length, ruleentry.initial, ruleentry.step");
            selectFields.append(", ruleentry.valueatribute, ruleentry.addchar, ruleentry.addstyle");
            selectFields.append(", ruleentry.cutstyle, ruleentry.issortitem, ruleentry.issplitsign, ruleentry.splitsignentry, ruleentry.isvisable");
            // Only bizobjectid and ruleentry are inspected here; the other selected fields are not
            // used in this method.
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("bos_coderule", selectFields.toString(), qfArr);
            if (dynamicObject != null) {
                Object bizobject = dynamicObject.get(BIZOBJECTID);
                Object ruleentry = dynamicObject.get("ruleentry");
                if (bizobject == null || ruleentry == null) {
                    // The flag is stored as the string "true" and nothing in this class resets it,
                    // so the page stays inert for its whole lifetime.
                    this.getPageCache().put("error_tag", String.valueOf(true));
                    this.getView().showErrorNotification("当前编码规则数据已损坏，可能是业务对象或卡片被删除，请返回列表删除此编码规则并重新创建。");
                }
            }
        }

        if (validateErrorTag()) {
            return;
        }
        // Page initialization runs only for intact data.
        this.pageShowPlugin.init();
    }

    /**
     * Returns false when the key is absent, which covers new rules and intact loaded ones.
     */
    private boolean validateErrorTag() {
        if (String.valueOf(true).equals(this.getPageCache().get("error_tag"))) {
            return true;
        }
        return false;
    }

    @Override
    public void afterBindData(EventObject e) {
        if (validateErrorTag()) {
            return;
        }

        // Reads the rule object held in the page cache by the helper classes and rebuilds the
        // entry items from it when the form is first shown.
        DynamicObject dynamicObject = PageCacheUtil.getDynamicObjectFromPageCache(this);
        //第一次进入，加载分录数据
        this.pageChangePlugin.rebuildItem(dynamicObject);
    }

    @Override
    public void click(EventObject evt) {
        if (validateErrorTag()) {
            return;
        }
        // Entry editing through these buttons is blocked by the same enabled and view-status check
        // as saving.
        if (validateEditOperation()) {
            return;
        }

        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Keys are compared without regard to case, and an unknown key does nothing.
        if ("addcard".equalsIgnoreCase(key)) {
            this.pageChangeEntryPlugin.addEntry();
        } else if ("delcard".equalsIgnoreCase(key)) {
            this.pageChangeEntryPlugin.delEntry();
        } else if ("format".equalsIgnoreCase(key)) {
            this.pageShowEntryPlugin.showFormByFormat();
        } else if ("valueatributeshow".equalsIgnoreCase(key)) {
            this.pageShowEntryPlugin.showFormByValueatribute();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        if (validateErrorTag()) {
            return;
        }
        this.pageChangePlugin.changeByShowForm(e);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        if (validateErrorTag()) {
            return;
        }
        this.pageChangePlugin.changeByProperty(e);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        if (validateErrorTag()) {
            return;
        }

        // The request language is passed only to the condition form.
        String langName = RequestContext.get().getLang().name();
        DynamicObject bizobject = (DynamicObject) this.getModel().getValue(BIZOBJECTID);
        String codeRuleId = (String) this.getModel().getValue("id");

        // This check runs before the switch, so every toolbar item needs a business object. It
        // also protects clearCache below, which reads the business object's primary key.
        if (this.getModel().getValue(BIZOBJECTID) == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("业务对象不能为空。", "CodeRuleNewEditPlugin_0", "bos-coderule", new Object[0]));
            return;
        }
        String itemKey = evt.getItemKey();
        // Unknown keys fall to default and still reach clearCache at the end.
        switch (itemKey.toLowerCase()) {
            case "btn_org":
                this.pageShowPlugin.showFormByOrg(codeRuleId);
                break;
            case "btn_condition":
                this.pageShowPlugin.showFormCondition(codeRuleId, bizobject, langName);
                break;
            case "maxserial":
                this.pageShowPlugin.showFormMaxserial();
                break;
            case "intermitno":
                this.pageShowPlugin.showFormIntermitno(codeRuleId);
                break;
            case "btn_option":
                this.pageShowPlugin.showFormOptional();
                break;
            case "btn_save":
                if (validateEditOperation()) {
                    return;
                }
                StringBuilder errMsg = new StringBuilder();
                // checkData appends its messages to errMsg, and the save stops on the first failed
                // check.
                if (!this.pageDataPlugin.checkData(errMsg)) {
                    this.getView().showErrorNotification(errMsg.toString());
                    return;
                }
                // 检查已有最大号的变更影响
                if(StringUtils.isNotBlank(codeRuleId)){
                    // 某个具体规则
                    DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("bos_coderule_maxserial", "id", new QFilter("coderuleid", "=", codeRuleId).toArray());
                    // When any max serial row exists, the save is deferred: the return skips both
                    // save and clearCache here, and both run in confirmCallBack under
                    // "coderule_edit" when the user answers Yes.
                    if (dynamicObjects.size() > 0) {
                        getView().showConfirm(ResManager.loadKDString("该规则下已有“最大号”数据， 是否确认修改规则？", "CodeRuleNewEditPlugin_1"
                                , "bos-coderule"), MessageBoxOptions.YesNo, new ConfirmCallBackListener("coderule_edit",this));
                        return;
                    }
                }
                // For a new rule, codeRuleId is blank here, because the max serial check above
                // only runs for a non-blank id.
                this.pageDataPlugin.save(codeRuleId, bizobject);
                break;
            default:
                break;

        }
        // Runs after every handled item, including those that only open a form, not just after a
        // save.
        clearCache(bizobject, codeRuleId);
    }

    /**
     * Returns true after showing a tip. The enable flag is read from the database rather than from
     * the model, so unsaved edits to it make no difference. A null id, as for a new rule, skips
     * the query, leaving only the view-status check. Both cases show the same message.
     */
    private boolean validateEditOperation() {
        // 已启用的编码规则或查看状态下不可编辑
        Object codeRuleIdObj = this.getModel().getValue("id");
        if (codeRuleIdObj != null) {
            DynamicObjectCollection query = QueryServiceHelper.query("bos_coderule",
                    "enable", new QFilter("id", "=", (String) codeRuleIdObj).toArray());
            if (CollectionUtils.isNotEmpty(query)) {
                DynamicObject dynamicObject = query.get(0);
                boolean enable = dynamicObject.getBoolean("enable");
                if (enable) {
                    this.getView().showTipNotification(ResManager.loadKDString("启用中的编码规则, 不能进行编辑相关操作, 请禁用后再操作。",
                            "CodeRuleNewEditPlugin_2", "bos-coderule"));
                    return true;
                }
            }
        }
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        if (OperationStatus.VIEW == operationStatus) {
            this.getView().showTipNotification(ResManager.loadKDString("启用中的编码规则, 不能进行编辑相关操作, 请禁用后再操作。",
                    "CodeRuleNewEditPlugin_2", "bos-coderule"));
            return true;
        }
        return false;
    }

    /**
     * 清除缓存
     */
    private void clearCache(DynamicObject bizobject, String codeRuleId) {
        // 清除该业务对象的编码规则实体缓存
        DynamicObjectType type = CodeRuleUtils.getDynamicObjectType();
        // The code rule entity cache is keyed by the business object's id, so that entry is
        // removed. Then the break number, serial number and max serial caches are each cleared by
        // the rule id prefix.
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
        String entityId = (String) bizobject.getPkValue();
        cacheManager.removeByPrimaryKey(entityId);
        // 清除断号缓存
        CodeRuleCacheMrg.clearCacheWithPrefix(CodeRuleCacheMrg.getType4BreakNumber(), codeRuleId);
        // 清除流水号缓存
        CodeRuleCacheMrg.clearCacheWithPrefix(CodeRuleCacheMrg.getType4SerialNumber(), codeRuleId);
        // 清除最大号缓存
        CodeRuleCacheMrg.clearCacheWithPrefix(CodeRuleCacheMrg.getType4MaxSerialNumber(), codeRuleId);
    }

    /**
     * A corrupted page or the view status closes without a prompt.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        if (validateErrorTag()) {
            return;
        }
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        if (OperationStatus.VIEW == operationStatus) {
            return; // 查看状态不提示未保存数据退出
        }
        // The prompt appears only when data has changed and the "close" key is absent; the close
        // is cancelled until the user answers.
        if (this.getPageCache().get("close") == null && this.getModel().getDataChanged()) {
            e.setCancel(true);
            this.getView().showConfirm(ResManager.loadKDString("数据已经改变，是否继续退出？", "CodeRuleNewEditPlugin_3", "bos-coderule"), MessageBoxOptions.YesNo, new ConfirmCallBackListener("continue_close", this));
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageboxclosedevent) {
        super.confirmCallBack(messageboxclosedevent);
        String callBackId = messageboxclosedevent.getCallBackId();
        if ("continue_close".equals(callBackId) && (messageboxclosedevent.getResult() == MessageBoxResult.Yes)) {
            // Setting "close" before calling close() lets the beforeClosed that close() triggers
            // pass without prompting again.
            this.getPageCache().put("close", "");
            this.getView().close();
        }else if("coderule_edit".equals(callBackId) && (messageboxclosedevent.getResult() == MessageBoxResult.Yes)){
            // 用户已确认修改存在最大号数据的规则
            this.pageDataPlugin.save((String) this.getModel().getValue("id"), (DynamicObject) this.getModel().getValue(BIZOBJECTID));
            // Id and business object are read again from the model, since the values seen in
            // itemClick are not kept.
            clearCache((DynamicObject) this.getModel().getValue(BIZOBJECTID), (String) this.getModel().getValue("id"));
        }
    }
}
