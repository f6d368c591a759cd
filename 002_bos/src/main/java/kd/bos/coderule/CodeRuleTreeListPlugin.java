/*
 * Drives the code rule tree list. Toolbar clicks, row double-clicks and hyperlinks on the
 * billlistap list open the rule editor and related lists, while enable, disable, delete, cache
 * clearing and upgrade act on the rows selected there. Most toolbar actions are routed by
 * beforeItemClick, which reads the selected primary keys and checks permissions and row counts. It
 * then either acts at once or opens a confirm box whose answer comes back through confirmCallBack
 * under delete_confirm or upgrade_comfirm. Forms opened with the refresh close callback reload the
 * list through closedCallBack, and enable and disable re-click the focused subsystemtree node to
 * reload it. Changing a rule clears CodeRuleCacheMrg number caches and the entity cache tied to
 * its business object, and a custom list data provider tags the names of rules whose reloaded info
 * reports fast mode.
 */
package kd.bos.coderule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.coderule.adaptor.CodeRuleSigner;
import kd.bos.coderule.adaptor.CodeRuleSignerFactory;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.coderule.service.cache.CodeRuleCache;
import kd.bos.coderule.service.cache.CodeRuleCacheMrg;
import kd.bos.coderule.util.AppLogUtil;
import kd.bos.coderule.util.CodeRuleFastUtil;
import kd.bos.coderule.util.CodeRuleUtils;
import kd.bos.coderule.util.CommonUtil;
import kd.bos.coderule.util.PermUtil;
import kd.bos.coderule.util.TreeListUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.log.api.AppLogInfo;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

public class CodeRuleTreeListPlugin extends AbstractCodeRuleTreeListPlugin {

    /**
     * Form and entity keys used throughout; the max-serial entity is both listed by the maxserial
     * button and deleted along with a rule, and coderuleid is the field linking max-serial and
     * break-number rows to their rule.
     */
    private static final String FORMNUM_CODERULE_EDIT = "bos_coderule_edit";
    private static final String INTERMITNO_UTIL = "bos_intermitno_util";
    private static final String SQL_FIELD_CODERULEID = "coderuleid";
    private static final String TABLE_BOS_CODERULE_MAXSERIAL = "bos_coderule_maxserial";
    private static final String FIELD_PROPERTY_ENABLE = "enable";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    /**
     * 取消默认双击处理，改为打开编码规则编辑界面
     */
    public void listRowDoubleClick(ListRowClickEvent evt) {
        // Cancelling first stops the list's own double-click handling so only the editor tab
        // opens; the status is passed as null, and no permission or enable check is made here,
        // unlike billListHyperLinkClick.
        evt.setCancel(true);
        Map<String, Object> params = new HashMap<String, Object>();
        BillList billList = (BillList) this.getControl("billlistap");
        // The focused row key is cast to String, as rule primary keys are handled as strings
        // everywhere in this class.
        String id = (String) billList.getFocusRowPkId();
        params.put("id", id);
        TreeListUtil.showForm(this.getView(), FORMNUM_CODERULE_EDIT, params, null, ShowType.MainNewTabPage, null);
    }

    /**
     * The outer test lets btn_add, btn_reflesh and btn_exit through with no selection and every
     * other key only when at least one row is selected. Keys btn_org, btn_seqsegment, btn_enable
     * and btn_copy also need a single row, so with 3 rows selected btn_copy shows a tip and
     * returns before any action, while btn_delete asks to delete 3 records.
     */
    public void beforeItemClick(BeforeItemClickEvent beforeitemclickevent) {
        String itemkey = beforeitemclickevent.getItemKey();
        BillList billList = (BillList) this.getView().getControl("billlistap");
        ListSelectedRowCollection rows = billList.getSelectedRows();
        TreeView systeTtree = (TreeView) getControl("subsystemtree");
        systeTtree.getTreeState().getFocusNode();
        if (("btn_add".equals(itemkey) || "btn_reflesh".equals(itemkey) || "btn_exit".equals(itemkey)) || rows.size() != 0) {
            if ("btn_org".equals(itemkey) || "btn_seqsegment".equals(itemkey) || "btn_enable".equals(itemkey) || "btn_copy".equals(itemkey)) {
                if (rows.size() > 1) {
                    String errorMessage = ResManager.loadKDString("只能选择一条编码规则。",
                            "CodeRuleTreeListPlugin_1", "bos-coderule");
                    this.getView().showTipNotification(errorMessage);
                    return;
                }
            }
            Map<String, Object> params = new HashMap<>();
            // Selected keys are copied in selection order; every case that reads ids[0] relies on
            // the outer test having ensured at least one row.
            String[] ids = new String[rows.size()];
            int i = 0;
            Iterator numlist = rows.iterator();
            while (numlist.hasNext()) {
                ListSelectedRow row = (ListSelectedRow) numlist.next();
                ids[i++] = (String) row.getPrimaryKeyValue();
            }
            String showNotifyDescription = ResManager.loadKDString("没有操作权限!",
                    "CodeRuleTreeListPlugin_2", "bos-coderule");
            // The key is lowercased for the switch; cases that set cancel stop the platform's own
            // handling of the item, the others leave the click to proceed after the work done
            // here.
            switch (itemkey.toLowerCase()) {
                case "btn_reflesh":
                    // Refresh is cancelled and replaced by re-clicking the focused tree node, so
                    // the list reloads under the same tree filter.
                    beforeitemclickevent.setCancel(true);
                    simulateTreeNodeClick(billList, systeTtree);
                    break;
                case "btn_add":
                    // Each state-changing case checks the permission for the current user id,
                    // parsed as a long, and returns with a no-permission error before doing
                    // anything.
                    if (!PermUtil.validateForSave(Long.parseLong(RequestContext.get().getUserId()))) {
                        this.getView().showErrorNotification(showNotifyDescription);
                        return;
                    }
                    openAddWindow();
                    break;
                case "btn_delete":
                    if (!PermUtil.validateForDelete(Long.parseLong(RequestContext.get().getUserId()))) {
                        this.getView().showErrorNotification(showNotifyDescription);
                        return;
                    }
                    // Nothing is deleted here; the confirm box carries delete_confirm, and
                    // confirmCallBack re-reads the selection and deletes only on a Yes answer.
                    this.getView().showConfirm(String.format(ResManager.loadKDString("删除选中的%1$s条记录后将无法恢复\r\n确定要删除该记录吗？",
                            "CodeRuleTreeListPlugin_30", "bos-coderule"), rows.size()), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("delete_confirm", this));

                    break;
                case "btn_enable":
                    if (!PermUtil.validateForEnable(Long.parseLong(RequestContext.get().getUserId()))) {
                        this.getView().showErrorNotification(showNotifyDescription);
                        return;
                    }
                    // enable works on ids[0] alone, which the single-row check guarantees, whereas
                    // disable handles every selected id; both then re-click the focused node to
                    // show the new state.
                    beforeitemclickevent.setCancel(true);
                    enable(ids);
                    simulateTreeNodeClick(billList, systeTtree);
                    break;
                case "btn_disable":
                    if (!PermUtil.validateForDisable(Long.parseLong(RequestContext.get().getUserId()))) {
                        this.getView().showErrorNotification(showNotifyDescription);
                        return;
                    }
                    beforeitemclickevent.setCancel(true);
                    disable(ids);
                    simulateTreeNodeClick(billList, systeTtree);
                    break;
                case "baritem_clearcache":
                    // Cache clearing has no permission check and no row limit; every selected id
                    // is passed on.
                    clearCache(ids);
                    break;
                case "btn_org":
                    params.put("codeRuleId", ids[0]);
                    // The org form opens modal in view status with the rule id under codeRuleId.
                    TreeListUtil.showForm(getView(), "bos_coderule_org", params, null, ShowType.Modal, OperationStatus.VIEW);
                    break;
                case "btn_seqsegment":
                    // The rule's bizObjectId reference supplies the business object number the
                    // segment form needs, so the rule must load and have that reference set.
                    DynamicObject obj = BusinessDataServiceHelper.loadSingle(ids[0], "bos_coderule");
                    DynamicObject bizobject = (DynamicObject) obj.get("bizObjectId");
                    // 设置业务对象编码
                    params.put("dynamicObjectType", bizobject.getString("number"));
                    // 设置编码规则ID
                    params.put("coderuleId", ids[0]);
                    // showSeqsegmentForm reopens an existing segment record for this rule in edit
                    // status when one exists.
                    showSeqsegmentForm("bos_coderuleseqsegment", params, null,
                            ShowType.Modal, ids[0]);
                    break;
                case "btn_copy":
                    // Copy opens the editor on the selected rule with iscopy set, and the refresh
                    // close callback reloads the list when that tab closes.
                    String id = ids[0];
                    params.put("id", id);
                    params.put("iscopy", "true");
                    CloseCallBack closeCallBack = new CloseCallBack(this, "refresh");
                    TreeListUtil.showForm(getView(), FORMNUM_CODERULE_EDIT, params, closeCallBack, ShowType.MainNewTabPage, null);
                    break;
                case "maxserial":
                    // checkSelected requires exactly one row and shows its own tip; otherwise the
                    // click is cancelled.
                    if (checkSelected(ids)) {
                        QFilter filter = new QFilter(SQL_FIELD_CODERULEID, "=", ids[0]);
                        // The page id joins this page's id, the action name and the rule id, so it
                        // differs per rule and per list kind.
                        String pageId = this.getView().getPageId() + "maxserial" + ids[0];
                        CodeRuleUtils.openBillFormListSingle(this, TABLE_BOS_CODERULE_MAXSERIAL, Collections.singletonList(filter), pageId, null, ResManager.loadKDString("最大号列表", "CodeRuleTreeListPlugin_5", "bos-coderule"));
                    } else {
                        beforeitemclickevent.setCancel(true);
                    }
                    break;
                case "intermitno":
                    if (checkSelected(ids)) {
                        QFilter filter = new QFilter(SQL_FIELD_CODERULEID, "=", ids[0]);
                        Map<String, Object> customParams = new HashMap<>(1);
                        customParams.put(SQL_FIELD_CODERULEID, ids[0]);
                        // The break-number list gets the rule id both as its filter and as the
                        // coderuleid custom parameter.
                        String pageId = this.getView().getPageId() + "intermitno" + ids[0];
                        CodeRuleUtils.openBillFormListSingle(this, "bos_coderule_intermitno", Collections.singletonList(filter), pageId, customParams, ResManager.loadKDString("断号列表", "CodeRuleTreeListPlugin_6", "bos-coderule"));
                    } else {
                        beforeitemclickevent.setCancel(true);
                    }
                    break;
                case "log":
                    if (checkSelected(ids)) {
                        // Operation logs are matched on business object bos_coderule and on a
                        // description containing the localized rule-id text with ids[0] inserted,
                        // wrapped in % for a like search.
                        QFilter filter1 = new QFilter("bizobj", "=", "bos_coderule");
                        QFilter filter2 = new QFilter("opdescriptione", "like", "%" + String.format(ResManager.loadKDString("编码规则ID:%s", "CodeRuleTreeListPlugin_8", "bos-coderule"), ids[0]) + "%");
                        QFilter filter = filter1.and(filter2);
                        CodeRuleUtils.openBillFormList(this, "bos_log_operation", Arrays.asList(filter.toArray()));
                    } else {
                        beforeitemclickevent.setCancel(true);
                    }
                    break;
                case "growup":
                    // growup needs a selection but has no single-row limit; growup() then reads
                    // the selection again itself.
                    if (ArrayUtils.isEmpty(ids)) {
                        this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "CodeRuleTreeListPlugin_0", "bos-coderule"));
                        beforeitemclickevent.setCancel(true);
                        break;
                    }
                    growup();
                    break;
                default:
                    break;
            }
        } else if ("btn_delete".equals(itemkey) || "btn_org".equals(itemkey) || "baritem_clearcache".equals(itemkey) || "log".equals(itemkey) || "maxserial".equals(itemkey) || "intermitno".equals(itemkey) || "growup".equals(itemkey)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                    "CodeRuleTreeListPlugin_0", "bos-coderule"));
        }
    }

    /**
     * Asks for confirmation of the mode change described in the tip, with the buttons relabelled
     * Cancel and Next; the answer returns to confirmCallBack under upgrade_comfirm, where only Yes
     * runs upgrade().
     */
    private void growup() {
        // Uses the plugin's own getSelectedRows rather than the billlistap control, and returns
        // silently on an empty selection.
        ListSelectedRowCollection rows = this.getSelectedRows();
        if (CollectionUtils.isEmpty(rows)) {
            return;
        }
        String updateTips = ResManager.loadKDString("编码规则将变更为高可靠模式，请确认是否变更。\r\n\r\n",
                "CodeRuleUpgradeTreeListPlugin_0", "bos-coderule")
                +
                ResManager.loadKDString("说明：编码规则默认为高性能模式，切换为高可靠模式后，将避免因存储服务器宕机而丢失数据等问题。",
                        "CodeRuleUpgradeTreeListPlugin_1", "bos-coderule");

        Map<Integer, String> btnNamesMaps = new HashMap<>(2);
        btnNamesMaps.put(MessageBoxResult.Cancel.getValue(),
                ResManager.loadKDString("取消", "CodeRuleUpgradeTreeListPlugin_2", "bos-coderule"));
        btnNamesMaps.put(MessageBoxResult.Yes.getValue(),
                ResManager.loadKDString("下一步", "CodeRuleUpgradeTreeListPlugin_3", "bos-coderule"));
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("upgrade_comfirm", this);
        // The model's change description is passed as the second text argument of the confirm box.
        this.getView().showConfirm(updateTips, getModel().getChangeDesc(), MessageBoxOptions.OKCancel,
                ConfirmTypes.Save, confirmCallBackListener, btnNamesMaps);
    }

    /**
     * 模拟树节点的点击事件
     */
    protected void simulateTreeNodeClick(BillList billList, TreeView systeTtree) {
        // Reloading goes through the tree so the node filter stays applied: with no focused node
        // only billlistap data is refreshed, otherwise treeNodeClick fires with the node's
        // parentid and id, both of which must be present in the node map.
        Map<String,Object> nodeMap = systeTtree.getTreeState().getFocusNode();
        if (nodeMap == null) {
            billList.refreshData();
        } else {
            systeTtree.treeNodeClick(nodeMap.get("parentid").toString(), nodeMap.get("id").toString());
        }
    }

    /**
     * 校验编码规则是否符合断号检测的规则
     * @param ids
     * @return 存在不符合的编码规则时返回true
     */
    private boolean checkIntermitNoDetectUtil(String[] ids) {
        // Any selected rule with enable equal to 0 or isnonbreak false makes the result true after
        // one shared tip; e.g. one enabled rule with isnonbreak true plus one disabled rule gives
        // true, so detection is not opened. Each id costs one loadSingle.
        List<String> strs = new ArrayList<>();
        for (Object id : ids) {
            DynamicObject obj = BusinessDataServiceHelper.loadSingle(id, "bos_coderule");
            if (obj.getInt(FIELD_PROPERTY_ENABLE) == 0 || !obj.getBoolean("isnonbreak")) {
                strs.add(obj.getString("name"));
            }
        }
        if (strs.isEmpty()) {
            return false;
        }
        this.getView().showTipNotification(ResManager.loadKDString("“断号补偿”为“启用”，且“使用状态”为“可用”的编码规则，才允许“断号检测”。",
                "CodeRuleTreeListPlugin_10", "bos-coderule"));
        return true;
    }

    /**
     * 将表格的超链接可以跳转到编码规则的编辑界面
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancelling stops the default hyperlink action. Without update permission the editor
        // always opens in view status; with it, the enable flag is read fresh from the list's
        // entity by the clicked row's key rather than from the displayed row.
        args.setCancel(true);
        BillList billList = (BillList) this.getControl("billlistap");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", billList.getFocusRowPkId());
        if (PermUtil.validateForUpdate(Long.parseLong(RequestContext.get().getUserId()))) {
            /**
             * 启用中的编码规则只能查看，禁用的编码规则才允许编辑
             */
            Object primaryKeyValue = billList.getCurrentSelectedRowInfo().getPrimaryKeyValue();
            DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(billList.getEntityType().getName(),
                    FIELD_PROPERTY_ENABLE,
                    new QFilter("id", "=", primaryKeyValue.toString()).toArray());
            // Takes the first query result, so the clicked rule must still exist when the link is
            // followed.
            boolean enable = dynamicObjects.get(0).getBoolean(FIELD_PROPERTY_ENABLE);
            if (enable) {
                TreeListUtil.showForm(this.getView(), FORMNUM_CODERULE_EDIT, params, null, ShowType.MainNewTabPage, OperationStatus.VIEW);
            } else {
                TreeListUtil.showForm(this.getView(), FORMNUM_CODERULE_EDIT, params, null, ShowType.MainNewTabPage, OperationStatus.EDIT);
            }
        } else {
            TreeListUtil.showForm(this.getView(), FORMNUM_CODERULE_EDIT, params, null, ShowType.MainNewTabPage, OperationStatus.VIEW);
        }
    }

    /**
     * The donothing operation clears the selection; a successful interno_check validates the
     * selected rules and, only when none fail, opens the break-number detection form with their
     * ids joined by commas, e.g. ids a and b become the parameter a,b.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evet) {
        String operateKey = evet.getOperateKey();
        if ("donothing".equals(operateKey)) {
            BillList billList = (BillList) this.getView().getControl("billlistap");
            billList.clearSelection();
        }
        if ("interno_check".equals(operateKey) && evet.getOperationResult().isSuccess()) {
            BillList billList = (BillList) this.getView().getControl("billlistap");
            ListSelectedRowCollection rows = billList.getSelectedRows();
            Map<String, Object> params = new HashMap<>();
            String[] ids = new String[rows.size()];
            int i = 0;
            Iterator numlist = rows.iterator();
            while (numlist.hasNext()) {
                ListSelectedRow row = (ListSelectedRow) numlist.next();
                ids[i++] = (String) row.getPrimaryKeyValue();
            }
            boolean flag = checkIntermitNoDetectUtil(ids);
            if (!flag) {
                params.put("selectedCodeRuleIds", StringUtils.join(ids, ","));
                CodeRuleUtils.showForm(this, INTERMITNO_UTIL, ResManager.loadKDString("断号检测", "CodeRuleTreeListPlugin_11", "bos-coderule"), params, null);
            }
        }
    }

    /**
     * Looks up segment records whose coderuleid matches; if any exist the first is opened by its
     * id in edit status, otherwise no key or status is set and the form opens with its default
     * status. Custom parameters and the close callback are applied only when not null.
     */
    private void showSeqsegmentForm(String formId, Map<String, Object> params, CloseCallBack closeCallBack, ShowType showType, String coderuleId) {
        BaseShowParameter param = new BaseShowParameter();
        param.getOpenStyle().setShowType(showType);
        param.setFormId(formId);
        if (params != null) {
            param.setCustomParams(params);
        }
        QFilter[] qfArr = new QFilter[1];
        qfArr[0] = new QFilter("coderuleid", "=", coderuleId);
        DynamicObject[] coderuleSeqsegment = BusinessDataServiceHelper.load("bos_coderuleseqsegment", "id,", qfArr);
        if (coderuleSeqsegment != null && coderuleSeqsegment.length > 0) {
            param.setPkId(coderuleSeqsegment[0].get("id"));
            param.setStatus(OperationStatus.EDIT);
        }
        if (closeCallBack != null) {
            param.setCloseCallBack(closeCallBack);
        }
        this.getView().showForm(param);
    }


    /**
     * Deletes through the bos_coderule entity metadata and reports success; confirmCallBack calls
     * it only after the dependent break-number and max-serial rows are removed.
     */
    private void delete(String[] ids) {
        MainEntityType type = EntityMetadataCache.getDataEntityType("bos_coderule");
        DeleteServiceHelper.delete(type, ids);
        this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。",
                "CodeRuleTreeListPlugin_12", "bos-coderule"));
    }

    /**
     * Enables the single rule ids[0]. A missing rule, or one whose enable value already equals the
     * string 1, is refused, the latter with a log entry; a non-blank message from
     * isDuplicateCodeRule also refuses. Only then is fenable set to '1' by a direct SQL update,
     * followed by the success message, log and cache clearing.
     */
    private void enable(String[] ids) {
        String codeRuleId = ids[0];
        String enable_status = "1";

        // 启用有效性检查
        QFilter curRuleFiler = new QFilter("id", "=", codeRuleId);
        QFilter[] qFilter = {curRuleFiler};
        DynamicObject[] col = BusinessDataServiceHelper.load("bos_coderule", "id, bizobjectid, enable,name", qFilter);

        // 数据有效性检查
        if (col == null || col.length == 0) {
            getView().showErrorNotification(ResManager.loadKDString("当前数据已不存在。", "CodeRuleTreeListPlugin_13", "bos-coderule"));
            return;
        }
        // The load filters on one id, so col holds that single rule and the joined id string below
        // is just its id.
        DynamicObject coderule = col[0];

        // 日志数据准备
        String coderuleIds = Arrays.stream(col).map(x -> x.getString("id")).collect(Collectors.joining("、"));

        // 规则是否允许启用
        if (enable_status.equals(coderule.get("enable"))) {
            getView().showErrorNotification(ResManager.loadKDString("数据未禁用，不能启用。", "CodeRuleTreeListPlugin_14", "bos-coderule"));

            // 日志记录
            AppLogUtil.insertAppLog(coderule, coderuleIds, CommonUtil.getDynamicObjProperties(coderule, "name").toString(),
                    ResManager.loadKDString("启用规则", "CodeRuleTreeListPlugin_15", "bos-coderule"),
                    ResManager.loadKDString("数据未禁用，不能启用", "CodeRuleTreeListPlugin_16", "bos-coderule"));

            return;
        }

        // 规则是否可用
        DynamicObject bizobject = coderule.getDynamicObject("bizobjectid");
        String bizObjectId = bizobject.getString("id");
        // The message is shown as returned and the rule stays unchanged.
        String msg = CodeRuleUtils.isDuplicateCodeRule(bizObjectId, codeRuleId, null, null);
        if (StringUtils.isNotBlank(msg)) {
            getView().showErrorNotification(msg);
            return;
        }

        // 执行启用
        String sql = String.format("update %s set fenable = '1' where fid = ? ", "t_cr_coderule");
        // 更新失败时回滚事务
        try (TXHandle h = TX.required()) {
            // A failed update marks the required transaction for rollback, shows the exception
            // text and returns, so no success message, log or cache clearing happens.
            try {
                DB.update(DBRoute.basedata, sql, new Object[]{codeRuleId});
            } catch (Exception e) {
                h.markRollback();
                getView().showErrorNotification(e.getMessage());
                return;
            }
        }

        LocaleString msgLocale = new LocaleString(ResManager.loadKDString("启用成功。", "CodeRuleTreeListPlugin_17", "bos-coderule"));
        getView().showSuccessNotification(msgLocale.getLocaleValue());

        // 日志记录
        AppLogUtil.insertAppLog(coderule, coderuleIds, CommonUtil.getDynamicObjProperties(coderule, "name").toString(),
                ResManager.loadKDString("启用规则", "CodeRuleTreeListPlugin_15", "bos-coderule"),
                ResManager.loadKDString("启用成功", "CodeRuleTreeListPlugin_18", "bos-coderule"));

        // 清除缓存
        DynamicObjectType type = CodeRuleUtils.getDynamicObjectType();
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
        cacheManager.removeByPrimaryKey(new Object[]{bizObjectId});
        CodeRuleCacheMrg.clearCacheWithPrefix(CodeRuleCacheMrg.getType4BreakNumber(), codeRuleId);
        CodeRuleCacheMrg.clearCacheWithPrefix(CodeRuleCacheMrg.getType4SerialNumber(), codeRuleId);
        CodeRuleCacheMrg.clearCacheWithPrefix(CodeRuleCacheMrg.getType4MaxSerialNumber(), codeRuleId);
    }

    /**
     * Hands every selected id to CodeRuleUtils.clearCache and shows the success tip once that call
     * returns.
     */
    private void clearCache(String[] ids) {
        CodeRuleUtils.clearCache(ids);
        this.getView().showSuccessNotification(ResManager.loadKDString("清理编码规则缓存成功。", "CodeRuleTreeListPlugin_19", "bos-coderule"));
    }

    /**
     * Every selected rule still enabled gets enable set to 0, is counted, and has its caches
     * cleared when it has a business object; the whole loaded array is then saved. Success is
     * reported only when every selected id was enabled: with 3 ids of which 2 were enabled,
     * updatedCount is 2, so the already-disabled error and log status are used although those 2
     * are saved disabled.
     */
    private void disable(String[] ids) {
        int updatedCount = 0;
        String selectFields = "id,enable,bizobjectid,name";
        QFilter[] filters = new QFilter[]{new QFilter("id", "in", ids)};
        DynamicObject[] col = BusinessDataServiceHelper.load("bos_coderule", selectFields, filters);
        StringBuilder sbMsg = new StringBuilder();
        if (col != null && col.length > 0) {
            for (DynamicObject rule : col) {
                // Rules already disabled are left as loaded and not counted.
                Boolean enable = rule.getBoolean("enable");

                // 禁用时增加判断，如果已经是禁用状态则拦截。
                if (enable) {
                    updatedCount++;
                    rule.set("enable", 0);
                    DynamicObject bizObject = rule.getDynamicObject("bizobjectid");
                    if (null != bizObject) {
                        DynamicObjectType doType = CodeRuleUtils.getDynamicObjectType();
                        DataEntityCacheManager cacheManager = new DataEntityCacheManager(doType);
                        // The entity cache entry is removed by the business object's id, as enable
                        // and the editor do, and the number caches by the rule id prefix. A rule with
                        // no business object skips cache clearing but is still disabled.
                        cacheManager.removeByPrimaryKey(new Object[]{bizObject.getString("id")});
                        CodeRuleCacheMrg.clearCacheWithPrefix(CodeRuleCacheMrg
                                .getType4BreakNumber(), rule.getString("id"));
                        CodeRuleCacheMrg.clearCacheWithPrefix(CodeRuleCacheMrg
                                .getType4SerialNumber(), rule.getString("id"));
                        CodeRuleCacheMrg.clearCacheWithPrefix(CodeRuleCacheMrg
                                .getType4MaxSerialNumber(), rule.getString("id"));
                    }
                    if (sbMsg.length() > 0) {
                        sbMsg.append(',');
                    }

                    sbMsg.append(rule.getString("name"));
                }
            }
        }
        SaveServiceHelper.save(col);
        String opDescStatus;
        if (updatedCount != 0 && ids.length == updatedCount) {
            LocaleString msgLocale = new LocaleString(ResManager.loadKDString("禁用成功。", "CodeRuleTreeListPlugin_20", "bos-coderule"));
            getView().showSuccessNotification(msgLocale.getLocaleValue());
            opDescStatus = ResManager.loadKDString("禁用成功", "CodeRuleTreeListPlugin_21", "bos-coderule");
        } else {
            LocaleString msgLocale = new LocaleString(ResManager.loadKDString("数据已经禁用，不能禁用。", "CodeRuleTreeListPlugin_22", "bos-coderule"));
            getView().showErrorNotification(msgLocale.getLocaleValue());
            opDescStatus = ResManager.loadKDString("数据已禁用, 不能禁用", "CodeRuleTreeListPlugin_23", "bos-coderule");
        }

        if (col != null && col.length > 0) {
            String coderuleIds = Arrays.stream(col).map(x -> x.getString("id")).collect(Collectors.joining("、"));
            // The first loaded rule is the log target while every loaded id is listed, joined with
            // 、.
            AppLogUtil.insertAppLog(col[0], coderuleIds, CommonUtil.getDynamicObjProperties(col[0], "name").toString(),
                    ResManager.loadKDString("禁用规则", "CodeRuleTreeListPlugin_24", "bos-coderule"), opDescStatus);
        }
    }

    /**
     * Opens the editor in add-new status for the focused tree node. Its id must split on _split_
     * into a first part equal to 3 and a second part passed as objId, e.g. 3_split_100 gives objId
     * 100. Any other node, or no focused node, gets the select-business-object tip.
     */
    private void openAddWindow() {
        TreeView systeTtree = (TreeView) getControl("subsystemtree");
        Map<String,Object> map = systeTtree.getTreeState().getFocusNode();
        if (map != null) {
            if (map.get("id") != null && "3".equals(String.valueOf(map.get("id")).split("_split_")[0])) {
                String objId = String.valueOf(map.get("id")).split("_split_")[1];
                Map<String, Object> params = new HashMap<>();
                params.put("objId", objId);
                CloseCallBack closeCallBack = new CloseCallBack(this, "refresh");
                TreeListUtil.showForm(this.getView(), FORMNUM_CODERULE_EDIT, params, closeCallBack, ShowType.MainNewTabPage, OperationStatus.ADDNEW);
            } else {
                getView().showTipNotification(ResManager.loadKDString("请选择业务对象。", "CodeRuleTreeListPlugin_25", "bos-coderule"));
            }
        } else {
            getView().showTipNotification(ResManager.loadKDString("请选择业务对象。", "CodeRuleTreeListPlugin_25", "bos-coderule"));
        }
    }

    /**
     * Handles the refresh action id used by the copy and add forms by refreshing billlistap; other
     * ids are ignored.
     */
    public void closedCallBack(ClosedCallBackEvent e) {
        if ("refresh".equals(e.getActionId())) {
            BillList billList = (BillList) this.getView().getControl("billlistap");
            billList.refresh();
        }
    }

    /**
     * Runs after the parent's handling. For delete_confirm with Yes, the selection is read again
     * when the answer arrives, so the rows selected at that moment are the ones deleted.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent mbce) {
        super.confirmCallBack(mbce);
        String callBackId = mbce.getCallBackId();
        if (callBackId.equals("delete_confirm")) {
            if (mbce.getResult().equals(MessageBoxResult.Yes)) {
                BillList billList = (BillList) this.getView().getControl("billlistap");
                ListSelectedRowCollection rows = billList.getSelectedRows();
                String[] ids = new String[rows.size()];
                int i = 0;
                Iterator numlist = rows.iterator();
                while (numlist.hasNext()) {
                    ListSelectedRow row = (ListSelectedRow) numlist.next();
                    ids[i++] = (String) row.getPrimaryKeyValue();
                }
                String selectFields = "id,bizobjectid,name";
                QFilter[] filters = new QFilter[]{new QFilter("id", "in", ids)};
                DynamicObjectCollection bizCol = QueryServiceHelper.query("bos_coderule", selectFields, filters);
                // If none of the selected rules can be found, nothing is deleted, not even
                // dependent rows.
                if (bizCol == null || bizCol.size() == 0) {
                    return;
                }
                String type = CodeRuleCacheMrg.getType4EntityCodeRules();
                String ruleNames = "";
                StringBuilder sbRuleNames = new StringBuilder();
                // Per rule, the entity code-rule cache is cleared by business object id and the
                // break-number and serial caches by the rule id prefix, and the name is collected
                // for the log.
                for (DynamicObject biz : bizCol) {
                    CodeRuleCacheMrg.clearCache(type, biz.getString("bizobjectid"));
                    CodeRuleCacheMrg.clearCacheWithPrefix(CodeRuleCacheMrg.getType4BreakNumber(), biz.getString("id"));
                    CodeRuleCacheMrg.clearCacheWithPrefix(CodeRuleCacheMrg.getType4SerialNumber(), biz.getString("id"));
                    if (sbRuleNames.length() > 0) {
                        sbRuleNames.append(',');
                    }
                    sbRuleNames.append(biz.getString("name"));
                }
                ruleNames = sbRuleNames.toString();
                // 删除有关此编码规则的断号数据和最大号数据
                QFilter coderuleFilter = new QFilter(SQL_FIELD_CODERULEID, "in", ids);
                filters = new QFilter[]{coderuleFilter};
                DeleteServiceHelper.delete("bos_coderule_intermitno", filters);
                // deleteMaxserial also cleans each rule's non-database signer entries before
                // removing its rows, then delete removes the rules themselves.
                deleteMaxserial(filters, ids);
                this.delete(ids);

                // One log entry names all deleted rules, e.g. rules X and Y give the delete text,
                // X,Y and the success text.
                AppLogInfo appLogInfo = new AppLogInfo();
                appLogInfo.setOpName(ResManager.loadKDString("删除", "CodeRuleTreeListPlugin_26", "bos-coderule"));
                appLogInfo.setOpDescription(ResManager.loadKDString("删除", "CodeRuleTreeListPlugin_26", "bos-coderule") +
                        ruleNames + ResManager.loadKDString("成功", "CodeRuleTreeListPlugin_27", "bos-coderule"));
                CodeRuleUtils.waitLog(appLogInfo);
                // Clearing the selection before the refresh keeps deleted keys out of it.
                billList.clearSelection();
                billList.refresh();
            }
        }

        if (callBackId.equals("upgrade_comfirm")) {
            if (mbce.getResult().equals(MessageBoxResult.Yes)) {
                // The success form opens only when upgrade() returns; any exception hides the
                // loading mask and shows the failure form instead of propagating.
                try {
                    this.getView().showLoading(new LocaleString(ResManager.loadKDString("编码规则模式切换中",
                            "CodeRuleUpgradeConfirmPlugin_5",
                            "bos-coderule")));
                    upgrade();
                    this.getView().hideLoading();
                    showFormForUpgradeComplete(true, ResManager.loadKDString("编码规则已变更为高可靠模式，请到相应业务模块体验新的编码效果。",
                                                                            "CodeRuleUpgradeConfirmPlugin_6",
                                                                            "bos-coderule"),
                                                                          "编码规则-高可靠变更完成");
                } catch (Exception e) {
                    this.getView().hideLoading();
                    showFormForUpgradeComplete(false, ResManager.loadKDString("编码规则模式切换失败，请稍后再次尝试。",
                                                                            "CodeRuleUpgradeConfirmPlugin_7",
                                                                            "bos-coderule"),
                                                                          "编码规则-高可靠变更失败");
                }
            }
        }
    }

    /**
     * Calls growup on a fast signer for each selected rule id in turn; an exception stops the
     * loop, so later ids are not processed.
     */
    public void upgrade(){
        List<String> codeRuleIds = getUpgradeCodeRuleId();
        for (String codeRuleId:codeRuleIds) {
            CodeRuleSignerFactory.newInstanceFast().growup(codeRuleId);
        }
    }

    /**
     * Opens the modal result form in view status, passing status and message as the msg_data
     * custom parameter.
     */
    public void showFormForUpgradeComplete(boolean status, String msg, String caption) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("bos_coderule_upgrade_ok");
        param.setCustomParam("msg_data", buildMsgData(status, msg));
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCaption(caption);
        param.setStatus(OperationStatus.VIEW);
        this.getView().showForm(param);
    }

    /**
     * Two entries: status as the text true or false, and msg as given.
     */
    private Map<String,String> buildMsgData(boolean status, String msg){
        Map<String,String> map = new HashMap<>(2);
        map.put("status",String.valueOf(status));
        map.put("msg",msg);
        return map;
    }

    /**
     * Reads the billlistap selection's primary keys in selection order, cast to String.
     */
    private List<String> getUpgradeCodeRuleId() {
        BillList billList = (BillList) this.getView().getControl("billlistap");
        ListSelectedRowCollection rows = billList.getSelectedRows();
        List<String> list = new ArrayList<>(rows.size());
        Iterator numlist = rows.iterator();
        while (numlist.hasNext()) {
            ListSelectedRow row = (ListSelectedRow) numlist.next();
            list.add((String) row.getPrimaryKeyValue());
        }
        return list;
    }

    /**
     * For each id whose signer does not use the database, every stored sortitemvalue of that rule
     * is passed to the signer's clean. An empty ids array returns before anything, including the
     * row deletion, so filters must select the same rules as ids.
     */
    public void deleteMaxserial(QFilter[] filters, String[] ids) {
        if (ids.length == 0) {
            return;
        }
        for (String id : ids) {
            CodeRuleSigner codeRuleSigner = CodeRuleSignerFactory.newInstance(id);
            if (!codeRuleSigner.isUseDB()) {
                DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(TABLE_BOS_CODERULE_MAXSERIAL, "sortitemvalue", new QFilter(SQL_FIELD_CODERULEID, "=", id).toArray());
                for (DynamicObject dynamicObject : dynamicObjects) {
                    codeRuleSigner.clean(id, dynamicObject.getString("sortitemvalue"));
                }
            }
        }
        // The rows are deleted only after the loop because the loop reads their sortitemvalue
        // values.
        DeleteServiceHelper.delete(TABLE_BOS_CODERULE_MAXSERIAL, filters);
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
    }

    /**
     * True only for exactly one id; zero ids show the select-data tip and more than one the
     * single-row tip.
     */
    private boolean checkSelected(String[] ids) {
        if (ArrayUtils.isEmpty(ids)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                    "CodeRuleTreeListPlugin_0", "bos-coderule"));
            return false;
        } else if (ids.length > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("只能选择一行。",
                    "CodeRuleTreeListPlugin_28", "bos-coderule"));
            return false;
        }
        return true;
    }

    /**
     * Swaps in MyListDataProvider so each page of list rows passes through its name tagging.
     */
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new MyListDataProvider());
    }
    /**
     * Changes only the returned display rows; stored rule names stay as they are.
     */
    private static class MyListDataProvider extends ListDataProvider{

        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            // An empty page is returned as is, without reloading any rule info.
            DynamicObjectCollection rows = super.getData(start, limit);
            if(rows.isEmpty()){
                return rows;
            }
            //编码规则ID集合
            List<String> codeRuleIds = rows.stream().map(row->(String)row.getPkValue())
                    .collect(Collectors.toList());
            //列表转数组
            String[] codeRuleIdArr = new String[codeRuleIds.size()];
            codeRuleIds.toArray(codeRuleIdArr);
            //根据编码规则id获取缓存信息
            Map<String, CodeRuleInfo> codeRuleInfoMap = CodeRuleCache.reloadCodeRuleByIds(codeRuleIdArr);

            // Rule info for the whole page is reloaded in one call by id, and each row's id must
            // have an entry, since isFast is called on it directly.
            for (DynamicObject row : rows) {
                String coderuleid = (String)row.getPkValue();
                CodeRuleInfo codeRuleInfo = codeRuleInfoMap.get(coderuleid);
                // E.g. on a page with rules A and B where only B is fast, B's name becomes the tag
                // followed by its own name and A is untouched.
                if(codeRuleInfo.isFast()){
                    //在编码规则的名字前加标签
                    row.set("name",CodeRuleFastUtil.getTagName() + row.getString("name"));
                }
            }
            return rows;
        }
    }
}
