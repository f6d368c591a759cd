/*
 * Runs a tree-plus-list page of warning schedules: the left tree shows the runtime cloud and app
 * hierarchy, and the list is filtered by the focused node. Toolbar clicks arrive in itemClick. New
 * and copy open the edit form through showEditForm. Enable, disable and delete first check
 * permission and the selection, then show a confirm box; its callback id sends confirmCallBack on
 * to doEnable, doDisable or doDelete. Those methods change the stored schedule, bring its
 * scheduled jobs in line through JobKit, refresh the list and write an app log entry, while page
 * ids of opened edit forms are kept in the page cache.
 */
package kd.bos.designer.earlywarn.schedule;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.earlywarn.kit.BillListKit;
import kd.bos.designer.earlywarn.kit.CollectionKit;
import kd.bos.designer.earlywarn.kit.JobKit;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.designer.earlywarn.permission.EarlyWarnPermission;
import kd.bos.designer.earlywarn.permission.EarlyWarnPermissionEnum;
import kd.bos.designer.earlywarn.utils.LogUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.log.api.AppLogInfo;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.earlywarn.WarnScheduleMetaServiceHelper;

/**
 * 预警方案排程树列表插件
 */
public class WarnScheduleTreeListPlugin extends StandardTreeListPlugin {

    // 按钮标识
    private static final String BTN_NEW = "btn_new";
    /**
     * Used both as the toolbar key for copy and as the page cache key prefix for copy forms in
     * showEditForm.
     */
    private static final String BTN_COPY = "btn_copy";
    private static final String BTN_DELETE = "btn_del";
    private static final String BTN_ENABLE = "btn_enable";
    private static final String BTN_DISABLE = "btn_disable";
    // 实体标识
    private static final String ENTITY_NAME = "bos_warnschedule";
    /**
     * Passed with ENTITY_NAME to every permission check in this class, so all checks are made
     * against the same app and entity.
     */
    private static final String APPID = "cts";
    /**
     * Resource project names used as the project argument of ResManager.loadKDString; each message
     * picks one of the two.
     */
    private static final String BOS_EARLYWARN = "bos-designer-plugin";
    private static final String BOS_EARLYWARN_FORM = "bos-earlywarn";
    /**
     * Keys of the tree's own toolbar buttons; initialize hides them and initializeTree disables
     * them, so the tree cannot be edited from this page.
     */
    private static final String BTN_TREENEW = "btnnew";
    private static final String BTN_TREEEDIT = "btnedit";
    private static final String BTN_TREEDELETE = "btndel";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void initialize() {
        // The base initialization runs before the buttons are hidden, so the hide applies to the
        // controls the base class has set up.
        super.initialize();
        //隐藏树的新增、修改、删除按钮
        getView().setVisible(false, BTN_TREENEW, BTN_TREEEDIT, BTN_TREEDELETE);
    }

    /**
     * Replaces the list's default hyperlink action: clicking a row opens that schedule in the edit
     * form, with no app id and copy off.
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        //屏蔽面板控件默认的超链接事件
        args.setCancel(true);

        HyperLinkClickEvent e = args.getHyperLinkClickEvent();

        // The cast assumes the hyperlink event comes from a BillList control.
        BillList billList = (BillList) e.getSource();

        // When the list is open as an F7 picker, the click is cancelled and nothing opens.
        if (BillListKit.isF7Open(billList)) {
            //F7弹窗时直接返回
            return;
        }

        //获取当前选中行的信息
        ListSelectedRow selectedRow = billList.getCurrentSelectedRowInfo();
        // The primary key is turned into a string; an empty result shows a tip and stops before
        // any form opens.
        String id = StringKit.toSafeString(selectedRow.getPrimaryKeyValue());
        if (StringUtils.isEmpty(id)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择需要修改的监控方案。", "WarnScheduleTreeListPlugin_0", BOS_EARLYWARN));
            return;
        }


        // 打开页面
        showEditForm("", id, false);
    }

    /**
     * Only BTN_NEW checks permission here; copy checks inside doCopy, and enable, disable and
     * delete check inside their confirm methods, each parsing the current user id as a long.
     */
    @Override
    public void itemClick(ItemClickEvent e) {
        super.itemClick(e);

        switch (e.getItemKey()) {
            case BTN_NEW:

                if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.NEW, Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME)) {
                    showNoPermissionErrorNotification(ResManager.loadKDString("新增", "WarnScheduleTreeListPlugin_17", BOS_EARLYWARN_FORM));
                    break;
                }

                // 新建-区分应用
                showEditForm(getBizAppId(), "", false);

                // This log entry is written as soon as the form is asked to open, before anything
                // is saved in it.
                AppLogInfo logInfo = new AppLogInfo();
                logInfo.setOpName(ResManager.loadKDString("新增", "WarnScheduleTreeListPlugin_17", BOS_EARLYWARN));
                logInfo.setOpDescription(ResManager.loadKDString("新增成功。", "WarnScheduleTreeListPlugin_16", BOS_EARLYWARN));
                logInfo.setBizObjID(ENTITY_NAME);
                LogUtils.addLog(getView(), logInfo);

                break;
            case BTN_COPY:

                // 复制
                doCopy();

                break;
            case BTN_ENABLE:

                // 启用
                showEnableConfirm();
                break;
            case BTN_DISABLE:

                // 禁用
                showDisableConfirm();
                break;
            case BTN_DELETE:

                // 删除
                showDeleteConfirm();
                break;
            default:
                break;
        }
    }

    /**
     * 删除确认
     */
    private void showDeleteConfirm() {

        // Delete is the only action that accepts several selected rows; enable, disable and copy
        // allow exactly one.
        if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.DELETE, Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME)) {
            showNoPermissionErrorNotification(ResManager.loadKDString("删除", "WarnScheduleTreeListPlugin_18", BOS_EARLYWARN_FORM));
            return;
        }

        IListView view = (IListView) getView();
        ListSelectedRowCollection collection = view.getSelectedRows();

        if (null == collection || collection.isEmpty()) {
            // 提示
            this.getView().showTipNotification(ResManager.loadKDString("请选择需要删除的监控方案。", "WarnScheduleTreeListPlugin_1", BOS_EARLYWARN));
            return;
        }

        // Each selected schedule is loaded to read its enable flag; the first enabled one stops
        // the whole delete with a tip, so no confirm box appears.
        for (ListSelectedRow listSelectedRow : collection) {
            // 查询数据是否被启用
            boolean isEnable = WarnScheduleMetaServiceHelper.loadMetaById((String) listSelectedRow.getPrimaryKeyValue(), false).getWarnSchedule().isEnable();
            if (isEnable) {
                this.getView().showTipNotification(ResManager.loadKDString("选择的监控方案中存在已启用的方案，不可删除，请禁用已启用的方案后重试。", "WarnScheduleTreeListPlugin_14", BOS_EARLYWARN));
                return;
            }
        }

        // 提示
        ConfirmCallBackListener callBack = new ConfirmCallBackListener(BTN_DELETE, this);
        // Two resource strings are joined into one message; the callback id BTN_DELETE is what
        // confirmCallBack uses to reach doDelete.
        this.getView().showConfirm(ResManager.loadKDString("删除选中记录后将无法恢复，\r\n", "WarnScheduleTreeListPlugin_19", BOS_EARLYWARN_FORM) + ResManager.loadKDString("确定要删除该记录吗？", "WarnScheduleTreeListPlugin_24", BOS_EARLYWARN_FORM), MessageBoxOptions.YesNo, ConfirmTypes.Delete, callBack);
    }

    /**
     * 禁用确认
     */
    private void showDisableConfirm() {

        if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.DISABLE, Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME)) {
            showNoPermissionErrorNotification(ResManager.loadKDString("禁用", "WarnScheduleTreeListPlugin_20", BOS_EARLYWARN_FORM));
            return;
        }

        IListView view = (IListView) getView();
        ListSelectedRowCollection collection = view.getSelectedRows();

        if (null == collection || collection.isEmpty()) {
            // 提示
            this.getView().showTipNotification(ResManager.loadKDString("请选择需要禁用的监控方案。", "WarnScheduleTreeListPlugin_3", BOS_EARLYWARN));
            return;
        }

        // Selecting more than one schedule is refused here, which lets doDisable act on the first
        // row alone.
        if (collection.size() > 1) {
            // 提示
            this.getView().showTipNotification(ResManager.loadKDString("暂不支持批量禁用监控方案。", "WarnScheduleTreeListPlugin_4", BOS_EARLYWARN));
            return;
        }

        // 提示
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        // The callback id BTN_DISABLE routes the answer to doDisable through confirmCallBack.
        ConfirmCallBackListener callBack = new ConfirmCallBackListener(BTN_DISABLE, this);
        this.getView().showConfirm(ResManager.loadKDString("确定要禁用监控方案吗？", "WarnScheduleTreeListPlugin_5", BOS_EARLYWARN), options, callBack);
    }

    /**
     * 启用确认
     */
    private void showEnableConfirm() {

        if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.ENABLE, Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME)) {
            showNoPermissionErrorNotification(ResManager.loadKDString("启用", "WarnScheduleTreeListPlugin_21", BOS_EARLYWARN_FORM));
            return;
        }

        IListView view = (IListView) getView();
        ListSelectedRowCollection collection = view.getSelectedRows();

        if (null == collection || collection.isEmpty()) {
            // 提示
            this.getView().showTipNotification(ResManager.loadKDString("请选择需要启用的监控方案。", "WarnScheduleTreeListPlugin_6", BOS_EARLYWARN));
            return;
        }

        if (collection.size() > 1) {
            // 提示
            this.getView().showTipNotification(ResManager.loadKDString("暂不支持批量启用监控方案。", "WarnScheduleTreeListPlugin_7", BOS_EARLYWARN));
            return;
        }

        // 提示
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        // The callback id BTN_ENABLE routes the answer to doEnable through confirmCallBack.
        ConfirmCallBackListener callBack = new ConfirmCallBackListener(BTN_ENABLE, this);
        this.getView().showConfirm(ResManager.loadKDString("确定要启用监控方案吗？", "WarnScheduleTreeListPlugin_8", BOS_EARLYWARN), options, callBack);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {

        super.confirmCallBack(e);

        // Any answer other than Yes ends here, so nothing is changed.
        if (MessageBoxResult.Yes != e.getResult()) {
            return;
        }

        // The callback id is the button key given to ConfirmCallBackListener in the matching
        // confirm method.
        switch (e.getCallBackId()) {
            case BTN_ENABLE:

                // 启用
                doEnable();

                break;
            case BTN_DISABLE:

                // 禁用
                doDisable();

                break;
            case BTN_DELETE:

                // 删除
                doDelete();

                break;
            default:
                break;
        }
    }

    /**
     * 删除方案
     */
    private void doDelete() {

        // 执行删除
        IListView view = (IListView) getView();
        ListSelectedRowCollection collection = view.getSelectedRows();
        // Each selected primary key is turned into a string so that the same id list feeds both
        // the job lookup and the delete.
        List<String> pkIds = collection.stream().map(d -> String.valueOf(d.getPrimaryKeyValue())).collect(Collectors.toList());

        // 查询相关定时任务信息，待删除
        DynamicObjectCollection jobInfos = WarnScheduleMetaServiceHelper.getJobInfosBy(pkIds);

        // The job infos were fetched by schedule id before this delete runs; JobKit.deleteBatch
        // then works from that fetched collection and does not query again.
        WarnScheduleMetaServiceHelper.delete(pkIds);
        JobKit.deleteBatch(jobInfos);

        // 提示及刷新
        this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "WarnScheduleTreeListPlugin_9", BOS_EARLYWARN));
        ((IListView) getView()).clearSelection();
        ((IListView) getView()).refresh();

        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setOpName(ResManager.loadKDString("删除", "WarnScheduleTreeListPlugin_18", BOS_EARLYWARN));
        logInfo.setOpDescription(ResManager.loadKDString("删除成功。", "WarnScheduleTreeListPlugin_9", BOS_EARLYWARN));
        logInfo.setBizObjID(ENTITY_NAME);
        LogUtils.addLog(getView(), logInfo);
    }

    /**
     * 启用方案
     */
    private void doEnable() {

        // 执行启用
        IListView view = (IListView) getView();
        ListSelectedRowCollection collection = view.getSelectedRows();
        // The id comes from the first selected row, or is empty when nothing is selected;
        // showEnableConfirm has already required exactly one row.
        String id = collection.isEmpty() ? "" : StringKit.toSafeString(collection.get(0).getPrimaryKeyValue());
        WarnScheduleMetaServiceHelper.enable(id);

        // 同步作业信息
        WarnScheduleMetadata meta = WarnScheduleMetaServiceHelper.loadMetaById(id,false);
        // The flag is set on the loaded metadata before JobKit.sync, so the job sync receives the
        // enabled state.
        meta.getWarnSchedule().setEnable(true);
        JobKit.sync(meta);

        // 提示及刷新
        this.getView().showSuccessNotification(ResManager.loadKDString("启用成功。", "WarnScheduleTreeListPlugin_10", BOS_EARLYWARN));
        ((IListView) getView()).clearSelection();
        ((IListView) getView()).refresh();

        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setOpName(ResManager.loadKDString("启用", "WarnScheduleTreeListPlugin_21", BOS_EARLYWARN));
        logInfo.setOpDescription(ResManager.loadKDString("启用成功。", "WarnScheduleTreeListPlugin_10", BOS_EARLYWARN));
        logInfo.setBizObjID(ENTITY_NAME);
        LogUtils.addLog(getView(), logInfo);
    }

    /**
     * 禁用方案
     */
    private void doDisable() {

        // 执行禁用
        IListView view = (IListView) getView();
        ListSelectedRowCollection collection = view.getSelectedRows();
        // Same single-row rule as doEnable: showDisableConfirm allowed exactly one selected
        // schedule.
        String id = collection.isEmpty() ? "" : StringKit.toSafeString(collection.get(0).getPrimaryKeyValue());
        WarnScheduleMetaServiceHelper.disable(id);

        // 同步作业信息
        WarnScheduleMetadata meta = WarnScheduleMetaServiceHelper.loadMetaById(id,false);
        // The flag is set to false on the loaded metadata before JobKit.sync, so the job sync
        // receives the disabled state.
        meta.getWarnSchedule().setEnable(false);
        JobKit.sync(meta);

        // 提示及刷新
        this.getView().showSuccessNotification(ResManager.loadKDString("禁用成功。", "WarnScheduleTreeListPlugin_11", BOS_EARLYWARN));
        ((IListView) getView()).clearSelection();
        ((IListView) getView()).refresh();

        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setOpName(ResManager.loadKDString("禁用", "WarnScheduleTreeListPlugin_20", BOS_EARLYWARN));
        logInfo.setOpDescription(ResManager.loadKDString("禁用成功。", "WarnScheduleTreeListPlugin_11", BOS_EARLYWARN));
        logInfo.setBizObjID(ENTITY_NAME);
        LogUtils.addLog(getView(), logInfo);
    }

    /**
     * 复制方案
     */
    private void doCopy() {

        // Copy checks permission and selection itself, because itemClick calls it with no confirm
        // step in between.
        if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.COPY, Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME)) {
            showNoPermissionErrorNotification(ResManager.loadKDString("复制", "WarnScheduleTreeListPlugin_22", BOS_EARLYWARN_FORM));
            return;
        }

        IListView view = (IListView) getView();
        ListSelectedRowCollection collection = view.getSelectedRows();

        if (null == collection || collection.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择需要复制的监控方案。", "WarnScheduleTreeListPlugin_12", BOS_EARLYWARN));
            return;
        }

        if (collection.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("暂不支持批量复制监控方案。", "WarnScheduleTreeListPlugin_13", BOS_EARLYWARN));
            return;
        }

        // 获取方案
        String id = StringKit.toSafeString(collection.get(0).getPrimaryKeyValue());

        // Opens the source schedule with copy on and no app id; showEditForm gives copies a
        // separate cache key from plain edits.
        showEditForm("", id, true);

    }

    /**
     * Works out the app id for a new schedule from the focused tree node: the root node gives an
     * empty id, a node with apps under it (a cloud) also gives an empty id, and any other node id
     * is returned as the app id.
     */
    private String getBizAppId() {

        // 实现逻辑从左侧树抽取当前点击节点
        String nodeId = getTreeListView().getTreeView().getTreeState().getFocusNodeId();
        if ("rootNode".equals(nodeId)) {
            // 点击的是根节点
            return "";
        }
        // 查询云节点下的应用
        List<String> appIds = BizAppServiceHelp.getAppsIdByCloudId(nodeId);
        if (CollectionKit.isNotEmpty(appIds)) {
            // 当点击的是云节点
            return "";
        }
        return nodeId;
    }

    /**
     * 显示编辑页面
     *
     * @param bizAppId 所属应用
     * @param id       方案id
     * @param copy      是否复制
     */
    private void showEditForm(String bizAppId, String id, boolean copy) {

        // Every edit form opened here uses BTN_NEW as its close action id, including edit and
        // copy, so closedCallBack refreshes the list after any of them closes.
        CloseCallBack callback = new CloseCallBack(this, BTN_NEW);
        FormShowParameter parameter = WarnScheduleEditPlugin.show(bizAppId, id, copy, callback);

        // The page cache maps a scheme id to the page id of its edit form, so opening the same id
        // again reuses that page. Copy uses its own key, so edit and copy get separate page ids.
        String cacheKey = copy ? BTN_COPY + id : id;
        // On the first open the newly generated page id is stored under the key; later opens put
        // the stored id back into the parameter. For example, editing scheme A twice reuses one
        // page, while copying A uses the key btn_copyA.
        if (this.getView().getPageCache().get(cacheKey) == null) {
            this.getView().getPageCache().put(cacheKey, parameter.getPageId());
        } else {
            parameter.setPageId(this.getPageCache().get(cacheKey));
        }

        // 打开页面
        getView().showForm(parameter);

    }

    /**
     * 新建数据后聚焦根节点
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // Once the data is created, the tree focus is moved to the root node.
        super.afterCreateNewData(e);

        getTreeListView().focusRootNode();
    }

    /**
     * 初始化树点击按钮禁用
     */
    @Override
    public void initializeTree(EventObject e) {
        //调用通用服务加载左侧树云节点
        TreeNode root = (TreeNode) BizAppServiceHelp.getRuntimeSubsysTree(null, null, null, "app");
        //设置树节点
        this.getTreeModel().setRoot(root);

        //把当前焦点节点设置成根节点
        if (root != null) {
            // The focus is set only when the service returned a tree; with a null root, the model
            // root is still set to null.
            this.getTreeModel().setCurrentNodeId(root.getId());
        }

        //设置按钮初始样式为禁用
        this.setBarItemEnable(false, true);
    }

    /**
     * 设置按钮禁用
     *
     * @param enable   初始禁用
     * @param isSetAll 控制所有按钮
     */
    private void setBarItemEnable(boolean enable, boolean isSetAll) {
        // The enable flag is applied only when isSetAll is true; otherwise the call does nothing.
        if (isSetAll) {
            this.getView().setEnable(enable, BTN_TREENEW, BTN_TREEEDIT, BTN_TREEDELETE);
        }

    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        super.buildTreeListFilter(e);

        // Three cases follow: the root node adds no filter, a cloud node filters biz_app by its
        // apps, and any other node filters biz_app by its own id. For example, a cloud whose apps
        // are a and b gives biz_app in (a, b).
        Object nodeId = e.getNodeId();
        String app = nodeId.toString();

        if ("rootNode".equals(app)) {
            // 点击的是根节点
            return;
        }

        // 查询云节点下的应用
        List<String> appIds = BizAppServiceHelp.getAppsIdByCloudId(app);
        if (CollectionKit.isNotEmpty(appIds)) {
            // 当点击的是云节点
            QFilter filter = new QFilter("biz_app", "in", appIds);
            e.addQFilter(filter);
            // The filter is added and the event is then cancelled, and the method returns before
            // the single-app filter below.
            e.setCancel(true);
            return;
        }

        QFilter filter = new QFilter("biz_app", "=", app);
        e.addQFilter(filter);
        // For a single-app node the filter is added and the event is cancelled, as in the cloud
        // branch above.
        e.setCancel(true);
    }

    public void setFilter(SetFilterEvent e) {
        // Sorts the list by sync_time, newest first; this override does not call the base method
        // and sets no filter.
        e.setOrderBy("sync_time desc");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);

        // Both action ids trigger a refresh, so the list shows what was saved in the edit form.
        switch (e.getActionId()) {
            case BTN_NEW:
            case BTN_COPY:

                // 刷新数据
                ((IListView) getView()).refresh();

                break;
            default:
                break;
        }

    }

    public void refreshNode(RefreshNodeEvent e) {
        // A blank node id ends the refresh with nothing changed.
        String nodeId = StringKit.toSafeString(e.getNodeId());
        if (StringKit.isBlank(nodeId)) {
            return;
        }

        //调用通用服务加载左侧树云节点
        TreeNode root = (TreeNode) BizAppServiceHelp.getRuntimeSubsysTree(null, null, null, "app");
        if (root != null) {
            TreeNode treeNode = root.getTreeNode(nodeId, 16);
            if (treeNode != null) {
                e.setChildNodes(treeNode.getChildren());
            }
        }
        // The tree model root is replaced with the rebuilt tree even when the requested node was
        // not found in it.
        this.getTreeModel().setRoot(root);
    }

    /**
     * 显示无权限错误通知
     */
    private void showNoPermissionErrorNotification(String opName) {
        // The form caption and the operation name fill the two %s placeholders of the message, in
        // that order.
        this.getView().showErrorNotification(
                String.format(ResManager.loadKDString("您没有“%s”的“%s”操作的功能权限。", "WarnScheduleTreeListPlugin_23", BOS_EARLYWARN_FORM), this.getView().getFormShowParameter().getCaption(), opName));
    }
}
