/*
 * Shows early-warning objects (entity warn_earlywarn) in a list beside a tree of business apps and
 * handles the toolbar's add, copy, import, export and delete buttons. initializeTree builds the
 * app tree, buildTreeListFilter narrows the list to the chosen app or cloud node, and setFilter
 * keeps only leaf rows. Each button handler checks the user's permission, then opens a dialog with
 * a CloseCallBack or a confirm box keyed by the button's own item key. closedCallBack and
 * confirmCallBack later read that key and finish the add, copy, import or delete. Copy and delete
 * both act on the list row that is selected when the callback runs.
 */
package kd.bos.designer.earlywarn.warn;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.designer.earlywarn.kit.BillListKit;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.designer.earlywarn.permission.EarlyWarnPermission;
import kd.bos.designer.earlywarn.permission.EarlyWarnPermissionEnum;
import kd.bos.designer.earlywarn.utils.LogUtils;
import kd.bos.designer.earlywarn.warn.bo.EWCopyBo;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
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
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 异常预警业务对象插件
 *
 */
public class EarlyWarnTreeListPlugin extends StandardTreeListPlugin {
    /**
     * Resource project used by most prompts here, although several calls pass the literal
     * "bos-earlywarn" or "bos-designer-plugin" instead, so the text keys are spread over more than
     * one project.
     */
    private static final String BOS_EARLYWARN = "bos-designer-plugin";
    /**
     * Page-cache key prefix. Joined with an object number, it stores the page id of the designer
     * tab opened for that number, so a second click can reuse the tab.
     */
    private static final String NEW_PAGE_ID = "newPageId";

    /**
     * These item keys also serve as the action ids of the close callbacks and the confirm
     * callback. itemClick, closedCallBack and confirmCallBack therefore all switch on the same
     * constants.
     */
    private static final String BTN_ADD = "btn_add";
    private static final String BTN_COPY = "btn_copy";
    private static final String BTN_EXPORT = "btn_export";
    private static final String BTN_IMPORT = "btn_import";
    private static final String BTN_DEL = "btn_del";

    /**
     * Entity number used in every permission check, in the queries inside doDelete, and as the
     * business object id of the log entries.
     */
    private static final String ENTITY_NAME = "warn_earlywarn";
    /**
     * App id passed to every permission check together with ENTITY_NAME.
     */
    private static final String APPID = "cts";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    /**
     * Hides the tree's own new, edit and delete buttons, so the app nodes cannot be changed from
     * this list.
     */
    public void initTreeToolbar(EventObject e) {
        // 隐藏树工具栏按钮
        getView().setVisible(false, new String[] {"btnnew", "btnedit", "btndel"});
    }

    @Override
    public void itemClick(ItemClickEvent e) {
        super.itemClick(e);

        final String itemKey = e.getItemKey();
        // Add, copy, import and export return at once and delete breaks. In every case the method
        // ends after the handler runs.
        switch ( itemKey ) {
            case BTN_ADD:
                doAdd();
                return;
            case BTN_COPY:
                showCopyForm();
                return;
            case BTN_IMPORT:
                showImportForm();
                return;
            case BTN_EXPORT:
                showExportForm();
                return;
            case BTN_DEL:
                showDelConfirm();
                break;
            default:
                break;
        }
    }

    @Override
    public void afterCreateNewData(EventObject e){
        super.afterCreateNewData(e);

        // 默认聚焦根节点
        getTreeListView().focusRootNode();
    }

    private void showImportForm() {
        // The current user id is parsed as a long for the check. If the check fails, an error
        // naming the operation is shown and no dialog opens.
        if ( !EarlyWarnPermission.permissionVerification( EarlyWarnPermissionEnum.IMPORT,
                Long.parseLong( RequestContext.get().getUserId() ), APPID, ENTITY_NAME ) ) {
            showNoPermissionErrorNotification(
                    ResManager.loadKDString( "导入", "EarlyWarnTreeListPlugin_15", "bos-earlywarn") );
            return;
        }

        // The BTN_IMPORT action id makes closedCallBack refresh the list once the import dialog
        // returns data.
        FormShowParameter param = EarlyWarnImportPlugin.show( new CloseCallBack( this, BTN_IMPORT ) );
        getView().showForm( param );
    }

    private void showExportForm() {
        if ( !EarlyWarnPermission.permissionVerification( EarlyWarnPermissionEnum.EXPORT,
                Long.parseLong( RequestContext.get().getUserId() ), APPID, ENTITY_NAME ) ) {
            showNoPermissionErrorNotification(
                    ResManager.loadKDString( "导出", "EarlyWarnTreeListPlugin_16", "bos-earlywarn") );
            return;
        }

        // 获取业务预警对象：只能选择一个
        IListView view = (IListView) getView();
        ListSelectedRowCollection collection = view.getSelectedRows();
        // Export works on exactly one row: an empty selection and a multi-row selection each show
        // a tip and stop.
        if ( null == collection || collection.isEmpty() ) {
            view.showTipNotification( ResManager.loadKDString(
                    "请选择需要导出的业务预警对象。",
                    "EarlyWarnTreeListPlugin_0", BOS_EARLYWARN ) );
            return;
        }
        if ( collection.size() > 1 ) {
            view.showTipNotification( ResManager.loadKDString(
                    "业务预警对象暂不支持批量导出。", "EarlyWarnTreeListPlugin_1", BOS_EARLYWARN ) );
            return;
        }

        // The selected row's primary key is used as the metadata id to load.
        String id = String.valueOf( collection.get( 0 ).getPrimaryKeyValue() );
        // 查询预警对象模型
        EarlyWarnMetadata meta = EarlyWarnMetaServicHelper.loadMetaById( id, false );

        // The export dialog gets the master id, not the row id. This is the id that doCopy uses to
        // gather every level of one object.
        FormShowParameter param = EarlyWarnExportPlugin.show( meta.getMasterId() );
        getView().showForm( param );
    }

    /**
     * 复制，克隆一个
     */
    private void showCopyForm() {
        // The copy permission is checked first. The selection rules below match those used for
        // export.
        if ( !EarlyWarnPermission.permissionVerification( EarlyWarnPermissionEnum.COPY,
                Long.parseLong( RequestContext.get().getUserId() ), APPID, ENTITY_NAME ) ) {
            showNoPermissionErrorNotification(
                    ResManager.loadKDString( "复制", "EarlyWarnTreeListPlugin_17", "bos-earlywarn") );
            return;
        }

        // 获取业务预警对象：只能选择一个
        IListView view = (IListView) getView();
        ListSelectedRowCollection collection = view.getSelectedRows();
        if ( null == collection || collection.isEmpty() ) {
            view.showTipNotification( ResManager.loadKDString(
                    "请选择需要拷贝的业务预警对象。",
                    "EarlyWarnTreeListPlugin_2", BOS_EARLYWARN ) );
            return;
        }
        if ( collection.size() > 1 ) {
            view.showTipNotification( ResManager.loadKDString(
                    "业务预警对象不能批量复制。",
                    "EarlyWarnTreeListPlugin_3", BOS_EARLYWARN ) );
            return;
        }

        // Nothing is saved here. The dialog is only prefilled, and the copy itself happens in
        // doCopy after the dialog returns an EWCopyBo.
        final String id = String.valueOf( collection.get( 0 ).getPrimaryKeyValue() );

        // 查询预警对象模型
        EarlyWarnMetadata meta = EarlyWarnMetaServicHelper.loadMetaById( id, false );

        // 弹窗callback
        FormShowParameter param = EarlyWarnCopyPlugin.show( meta.getNumber() + "_copy",
                copy(
                        meta.getName(),
                        ResManager.loadKDString( "_复制", "EarlyWarnTreeListPlugin_4", BOS_EARLYWARN )
                ).getLocaleValue(),
                meta.getBizappId(),
                new CloseCallBack(this, BTN_COPY)
        );
        getView().showForm( param );
    }

    /**
     * The new LocaleString is built only from the text that getLocaleValue returns plus the
     * suffix. For example "Stock" with "_扩展" gives "Stock_扩展".
     */
    private LocaleString copy(LocaleString str, String suffix) {
        return new LocaleString( str.getLocaleValue() + suffix );
    }

    /**
     * 删除前确认
     */
    private void showDelConfirm() {
        if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.DELETE,
                Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME)) {
            showNoPermissionErrorNotification(
                ResManager.loadKDString( "删除", "EarlyWarnTreeListPlugin_18", "bos-earlywarn") );
            return;
        }

        // The same single-row selection rule as copy and export applies before deleting.
        IListView view = (IListView) getView();
        ListSelectedRowCollection selectedRows = view.getSelectedRows();
        if ( null == selectedRows || selectedRows.isEmpty() ) {
            view.showTipNotification( ResManager.loadKDString(
                    "请选择需要删除的业务预警对象。",
                    "EarlyWarnTreeListPlugin_5", BOS_EARLYWARN ) );
            return;
        }

        if ( selectedRows.size() > 1 ) {
            view.showTipNotification( ResManager.loadKDString(
                    "业务预警对象不能批量删除。",
                    "EarlyWarnTreeListPlugin_6", BOS_EARLYWARN ) );
            return;
        }

        // 被预警方案使用中
        String deleteId = StringKit.toSafeString( selectedRows.get( 0 ).getPrimaryKeyValue() );
        // The in-use check runs here, before the confirm box. doDelete does not repeat it.
        if ( EarlyWarnMetaServicHelper.hasUsedByWarnSchedule( deleteId ) ) {
            view.showTipNotification( ResManager.loadKDString(
                    "该业务预警对象已经被预警方案使用，不能删除。",
                    "EarlyWarnTreeListPlugin_7", BOS_EARLYWARN ) );
            return;
        }

        // 以下弹窗callback
        ConfirmCallBackListener callBack = new ConfirmCallBackListener( BTN_DEL, this );
        getView().showConfirm(
                ResManager.loadKDString(
                        "删除选中记录后将无法恢复，\r\n",
                        "EarlyWarnTreeListPlugin_19", "bos-earlywarn")
                        + ResManager.loadKDString(
                        "确定要删除该记录吗？",
                        "EarlyWarnTreeListPlugin_24", "bos-earlywarn"),
                MessageBoxOptions.YesNo,
                ConfirmTypes.Delete,
                callBack
        );

    }

    private void doAdd() {
        if ( !EarlyWarnPermission.permissionVerification( EarlyWarnPermissionEnum.NEW,
                Long.parseLong( RequestContext.get().getUserId() ), APPID, ENTITY_NAME ) ) {
            showNoPermissionErrorNotification(
                ResManager.loadKDString( "新增", "EarlyWarnTreeListPlugin_20", "bos-earlywarn") );
            return;
        }

        // Gives the app id of the current tree node, or an empty string meaning all apps. The
        // new-object dialog is then opened with it.
        String bizAppId = getSelectedAppId();
        CloseCallBack callBack = new CloseCallBack(this, BTN_ADD);
        FormShowParameter parameter = EarlyWarnNewPlugin.show(bizAppId, callBack);
        getView().showForm(parameter);
    }

    /**
     * Returns the node id only when it is an app. No node, the root node, or a cloud node (one
     * that has apps under it) each give "". For example, a cloud node with two apps returns "",
     * while an app node "123" returns "123".
     */
    private String getSelectedAppId() {
        Object nodeId = getTreeModel().getCurrentNodeId();
        String currentNodeId = nodeId == null ? "" : nodeId.toString();
        if (StringUtils.isEmpty(currentNodeId) || "rootNode".equals(nodeId)) {
            currentNodeId = ""; //全部业务应用
        }else{ //新增参数为应用ID
            List<String> appIds = BizAppServiceHelp.getAppsIdByCloudId(currentNodeId);
            if(appIds != null && !appIds.isEmpty()){ //选中云ID
                currentNodeId = "";//全部业务应用
            }
        }
        return currentNodeId;
    }

    /**
     * 点击查看详情
     *
     */
    public void billListHyperLinkClick( HyperLinkClickArgs args ) {
        // Cancels the platform's default hyperlink handling, so only the logic below runs.
        args.setCancel( true );
        HyperLinkClickEvent e = args.getHyperLinkClickEvent();
        BillList billList = (BillList) e.getSource();

        // When the list was opened as an F7 lookup, clicking hands the row back to the parent and
        // closes this view instead of opening the designer.
        if ( BillListKit.isF7Open( billList ) ) {
            ListSelectedRowCollection currentSelectedRowCollection = new ListSelectedRowCollection();
            currentSelectedRowCollection.add( billList.getCurrentSelectedRowInfo() );
            getView().returnDataToParent( currentSelectedRowCollection );
            getView().close();
            return;
        }

        // An empty number, from either no selected row or a blank number field, stops with a tip.
        DynamicObject obj = BillListKit.getSelectedRow( billList );
        String number = null == obj ? "" : obj.getString( "number" );
        if ( StringUtils.isEmpty( number ) ) {
            getView().showTipNotification( ResManager.loadKDString(
                    "请选择需要修改的业务对象。",
                    "EarlyWarnTreeListPlugin_9", BOS_EARLYWARN ) );
            return;
        }

        FormShowParameter param = EarlyWarnDesignerEditPlugin.show( number );

        // If the cached page for this number is still open, its tab in the parent's "_submaintab_"
        // is activated and the action is sent to the parent view, with no new form. Otherwise the
        // stale cache entry is dropped.
        String newPageId = getPageCache().get( NEW_PAGE_ID + number );
        IFormView iformView = getView().getView( newPageId );
        if ( iformView != null ) {
            Tab tab = getView().getParentView().getControl("_submaintab_");
            tab.activeTab( newPageId );
            getView().sendFormAction( getView().getParentView() );
            return;
        } else {
            getPageCache().remove(NEW_PAGE_ID + number);
        }
        param.setPageId(newPageId);
        param.setCaption( ResManager.loadKDString( "业务预警对象", "EarlyWarnTreeListPlugin_14", BOS_EARLYWARN ) );
        getView().showForm( param );

        // Records the page id the shown form received, so the next click on the same number finds
        // and reactivates this tab.
        getPageCache().put( NEW_PAGE_ID + number, param.getPageId() );
    }

    @Override
    public void buildTreeListFilter( BuildTreeListFilterEvent e ) {
        super.buildTreeListFilter( e );
        // Cancels the default tree filter and adds its own. The root node adds nothing, so all
        // objects show. A cloud node filters biz_app_id "in" its apps, and any other node is
        // treated as an app id and matched with "=".
        e.setCancel( true );

        String nodeId = e.getNodeId().toString();
        if ("rootNode".equals(nodeId)) {
            return;
        }
        List<String> appIds = BizAppServiceHelp.getAppsIdByCloudId(nodeId);
        if(appIds != null && !appIds.isEmpty()){
            QFilter filter = new QFilter("biz_app_id", "in", appIds);
            e.addQFilter(filter);
        }else{     //biz_app_id:预警模型、预警业务模型中所属应用字段名
            QFilter filter = new QFilter("biz_app_id", "=", nodeId);
            e.addQFilter(filter);
        }
    }

    @Override
    public void initializeTree(EventObject e) {
        super.initializeTree(e);
        // The "refappid" show parameter, when present, limits the tree to that single app.
        String appid = (String) this.getView().getFormShowParameter().getCustomParam("refappid");
        String[] appIds = null;
        if(StringUtils.isNotEmpty(appid)){
            appIds = new String[]{appid};
        }
        // Builds the runtime app tree and selects its root, if there is one, as the current node.
        TreeNode root = (TreeNode) BizAppServiceHelp.getRuntimeSubsysTree(null, appIds, null, "app");
        this.getTreeModel().setRoot(root);

        // 设置当前节点：选中根节点
        if (root != null) {
            this.getTreeModel().setCurrentNodeId(root.getId());
        }
    }

    /**
     * Reloads the whole runtime tree on each refresh and hands back the children of the requested
     * node. A blank node id, a missing root or an unknown node each return without setting any
     * children.
     */
    public void refreshNode( RefreshNodeEvent e ) {
        String nodeId = StringKit.toSafeString(e.getNodeId());
        if (StringKit.isBlank(nodeId)) {
            return;
        }

        TreeNode root = (TreeNode) BizAppServiceHelp.getRuntimeSubsysTree(null, null, null, "app");
        if (root != null) {
            TreeNode treeNode = root.getTreeNode( nodeId, 16);
            if(treeNode != null){
                e.setChildNodes( treeNode.getChildren() );
            }
        }
    }

    public void setFilter( SetFilterEvent e ) {
        // Only rows with leaf = "1" are listed, newest first. A parent therefore appears only
        // after doDelete marks it as a leaf again.
        QFilter filter = new QFilter("leaf", "=", "1" );
        e.addCustomQFilter( filter );
        e.setOrderBy("createdate desc");
    }

    @Override
    public void closedCallBack( ClosedCallBackEvent e ) {
        super.closedCallBack( e );

        String actionId = e.getActionId();
        // A dialog closed without returning data is ignored. Add refreshes the list and logs the
        // add, import only refreshes it. Copy does the actual copying here.
        if ( StringUtils.isEmpty( actionId ) || null == e.getReturnData() ) {
            return;
        }

        // Add and import only refresh the list, and add also writes a log entry. Copy passes the
        // dialog's data on to doCopy.
        switch ( actionId ) {
            case BTN_ADD:
                ((IListView) getView() ).refresh();

                // 新增成功
                AppLogInfo logInfo = new AppLogInfo();
                logInfo.setOpName(ResManager.loadKDString("新增", "EarlyWarnTreeListPlugin_20", "bos-designer-plugin"));
                logInfo.setOpDescription(ResManager.loadKDString("新增成功。", "EarlyWarnTreeListPlugin_21", "bos-designer-plugin"));
                logInfo.setBizObjID(ENTITY_NAME);
                LogUtils.addLog(getView(), logInfo);
                break;
            case BTN_IMPORT:
                ((IListView) getView() ).refresh();
                break;
            case BTN_COPY:
                // The copy dialog's return data is cast to EWCopyBo, which carries the new number,
                // name and app id.
                doCopy( (EWCopyBo) e.getReturnData() );
                break;
            default:
                break;
        }
    }

    /**
     * 复制
     */
    private void doCopy( EWCopyBo data ) {
        IListView view = ( IListView ) getView();
        // Uses the row selected when the dialog closed. If the selection is empty by then, the
        // copy stops without any message.
        ListSelectedRowCollection collection = view.getSelectedRows();
        if ( null == collection || collection.isEmpty() ) {
            return;
        }

        String id = String.valueOf( collection.get( 0 ).getPrimaryKeyValue() );
        EarlyWarnMetadata currentMeta = EarlyWarnMetaServicHelper.loadMetaById( id, false );
        if ( null == currentMeta ) {
            getView().showTipNotification( ResManager.loadKDString(
                    "未能找到拷贝的业务对象元数据。",
                    "EarlyWarnTreeListPlugin_10", BOS_EARLYWARN ) );
            return;
        }

        // All levels of one object share this master id. Copying it copies the whole chain, not
        // just the selected row.
        String masterId = currentMeta.getMasterId();

        // 同一业务对象，所有层级都复制
        List<EarlyWarnMetadata> list = EarlyWarnMetaServicHelper.loadMetasByMasterId( masterId );

        // 按照层级升序
        list.sort((m1, m2) -> {
            String s1 = m1.getInheritPath();
            String s2 = m2.getInheritPath();
            s1 = s1 == null ? "" : s1;
            s2 = s2 == null ? "" : s2;
            return Integer.compare(s1.length(), s2.length());
        });

        // A single new master id is made up front. The top row, which has an empty parentId, also
        // reuses it as its own id.
        String newMasterId = String.valueOf( DBServiceHelper.genGlobalLongId() );
        String number = data.getNumber();
        LocaleString name = data.getName();
        String bizAppId = data.getBizAppId();

        // 层级复制，从上向下
        String   lastNumber = number;
        // 注意这里的值有变化
        LocaleString lastName = name;
        String   parentId   = "";
        String  inheritPath = "";
        // Rebuilds the chain from top to bottom. Each copied row's parent is the row copied just
        // before it. For three levels with number "A" and new ids M, X, Y, inheritPath becomes
        // "M", "M,X", "M,X,Y", and the numbers become "A", "A_extend", "A_extend_extend". Each level also
        // adds one more "_扩展" to the previous level's name.
        for ( EarlyWarnMetadata meta : list ) {
            String newId = StringUtils.isEmpty(meta.getParentId())
                    ? newMasterId
                    : String.valueOf( DBServiceHelper.genGlobalLongId() );

            inheritPath = StringUtils.isBlank( inheritPath ) ? newId : inheritPath + "," + newId;

            String newNumber = lastNumber;

            // The loaded metadata objects are rewritten in place, so the new id, master, number,
            // name, parent, app and path replace the source values before saving.
            meta.setId( newId );
            meta.setMasterId( newMasterId );
            meta.setNumber( newNumber );
            meta.setName( lastName );
            meta.setParentId( parentId );
            meta.setBizappId( bizAppId );
            meta.setInheritPath( inheritPath );

            // 继承
            parentId = newId;
            // 层级嵌套
            lastNumber = newNumber + "_extend";
            lastName =
                    copy( lastName, ResManager.loadKDString("_扩展", "EarlyWarnTreeListPlugin_11", BOS_EARLYWARN ) );

            // Each level is saved right after it is rebuilt, so a parent is always saved before
            // its children.
            EarlyWarnMetaServicHelper.save( meta );
        }

        getView().showSuccessNotification(
                ResManager.loadKDString( "复制成功。", "EarlyWarnTreeListPlugin_12", BOS_EARLYWARN ) );

        // 跳转设计器
        FormShowParameter param = EarlyWarnDesignerEditPlugin.show( number );
        param.setCaption( ResManager.loadKDString( "业务预警对象", "EarlyWarnTreeListPlugin_14", BOS_EARLYWARN ) );
        getView().showForm( param );

        ((IListView) getView()).clearSelection();
        ((IListView) getView() ).refresh();
    }

    /**
     * 确认删除
     */
    @Override
    public void confirmCallBack( MessageBoxClosedEvent e ) {
        super.confirmCallBack( e );

        String callBackId = e.getCallBackId();
        // Deletes only when the callback id is BTN_DEL and the result is Yes. Any other box or
        // answer does nothing here.
        if ( BTN_DEL.equals( callBackId ) &&  MessageBoxResult.Yes == e.getResult() ) {
            doDelete();
        }
    }

    /**
     * 执行具体删除操作
     */
    private void doDelete() {
        IListView view = (IListView) getView();
        ListSelectedRowCollection selectedRows = view.getSelectedRows();
        if ( selectedRows.isEmpty() ) {
            return;
        }

        // This map is replaced by the result of the delete service. Its "message" entry is shown
        // afterwards.
        Map<String, Object> result = new HashMap<>(16);
        String deleteId = StringKit.toSafeString( selectedRows.get( 0 ).getPrimaryKeyValue() );

        // 当前删除对象，父ID
        DynamicObject earlyObj = QueryServiceHelper.queryOne(ENTITY_NAME,
                "id,parentid",
                new QFilter[]{new QFilter("id", "=", deleteId)});
        String parentId = earlyObj.getString( "parentid" );

        // 存在上一层级，更新叶子信息
        DynamicObject parentObj = null;
        // Only leaf rows are listed, so the deleted row was a leaf. Its parent, if any, is marked
        // as a leaf so that it shows in the list again.
        if ( !StringUtils.isBlank( parentId ) ) {
            parentObj = BusinessDataServiceHelper.loadSingleFromCache(ENTITY_NAME,
                    "id,leaf",
                    new QFilter[]{new QFilter("id", "=", parentId)});
            if ( null != parentObj ) {
                parentObj.set( "leaf", Boolean.TRUE );
            }
        }

        // 删除及相关动作，统一一事务执行
        try ( TXHandle h = TX.required() ) {
            try {
                // 更新父节点信息，是叶子
                if ( null != parentObj ) {
                    SaveServiceHelper.update( parentObj );
                }

                // 删除预警对象数据
                result = EarlyWarnMetaServicHelper.delete( Collections.singletonList( deleteId ) );
            } catch ( Exception e ) {
                h.markRollback();
                throw e;
            }
        }

        // The delete service's "message" is shown as a success notice. Then the selection is
        // cleared and the list reloaded.
        String message = (String) result.get( "message" );
        getView().showSuccessNotification( message );
        ((IListView) getView()).clearSelection();
        ((IListView) getView() ).refresh();

        // 删除成功
        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setOpName( ResManager.loadKDString("删除", "EarlyWarnTreeListPlugin_18", "bos-designer-plugin") );
        logInfo.setOpDescription( ResManager.loadKDString("删除成功。", "EarlyWarnTreeListPlugin_22", "bos-designer-plugin") );
        logInfo.setBizObjID( ENTITY_NAME );
        LogUtils.addLog( getView(), logInfo );
    }

    /**
     * Fills the message with the form caption and the operation name, for example the list's
     * caption and "删除".
     */
    private void showNoPermissionErrorNotification( String opName ) {
        getView().showErrorNotification( String.format(
                ResManager.loadKDString( "您没有“%s”的“%s”操作的功能权限。",
                        "EarlyWarnTreeListPlugin_23", "bos-earlywarn"),
                getView().getFormShowParameter().getCaption(), opName ) );
    }
}
