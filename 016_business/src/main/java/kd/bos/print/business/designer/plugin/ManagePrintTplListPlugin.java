/*
 * Drives a tree-list page for managing print templates: a cloud/app tree built from the runtime
 * subsystem tree narrows the list by bound form, and toolbar items create, copy, delete, import,
 * export or set the default template. Node ids get a "cloud_" or "app_" prefix when the tree is
 * built, and that prefix is read back when building filters, opening bills and handling toolbar
 * clicks. Each template's print metadata has a type: "B" templates open in the print designer,
 * while other types (old "A" templates) open in the form designer. List rows whose print metadata
 * is missing are rebuilt from form metadata while the list is packaged. Creation and copying
 * finish in closedCallBack, and deletion runs confirm dialog, then confirmCallBack, then
 * deleteTpls, which sorts the selected rows into four groups before deleting each group.
 */
package kd.bos.print.business.designer.plugin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityObjectReader;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.isv.ISVService;
import kd.bos.list.BillList;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCacheUtils;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.DesignFormMetaL;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.print.business.designer.TplType;
import kd.bos.print.business.metedata.service.migrate.PrintTplImpExp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class ManagePrintTplListPlugin extends StandardTreeListPlugin implements RowClickEventListener, ItemClickListener {
    private static final String PRINT_METEDATA = "bos_print_meta";
    /**
     * Entity that holds a template's resources, keyed by "printtplid"; both delete paths clear it
     * alongside the print metadata and the template info rows.
     */
    private String PRINT_RESOURCE = "bos_print_resource";
    private static final String BOS_FORMMETA = "bos_formmeta";
    private static final Log log = LogFactory.getLog(ManagePrintTplListPlugin.class);
    private static final String PREFIX_APP = "app_";
    private static final String PREFIX_CLOUD = "cloud_";
    private static final String BTN_NEW = "btnnew";
    private static final String BTN_EDIT = "btnedit";
    private static final String BTN_DELETE = "btndel";
    private static final String TABLENAME = "t_bas_printtplinfo";
    private static final String PROJECT_NAME = "bos-print-business";
    private static final String MODELTYPE = "modeltype";
    private static final String BILLFORMID = "billformid";
    private static final String BILLLISTAP = "billlistap";
    private static final String BOS_MANAGEPRINTTPL = "bos_manageprinttpl";
    private static final String PRINTTPLID_ID = "printtplid_id";
    private static final String BOS_DEVPORTAL_UNITRELFORM = "bos_devportal_unitrelform";
    private static final String BIZAPP = "bizapp";
    private static final String BUNBER = "number";
    private static final String BIZAPPID = "bizappid";
    private static final String IDE_PRINTDESIGNER = "ide_printdesigner";
    /**
     * Used only by doExport, which passes it the selected new-style template ids.
     */
    private PrintTplImpExp tplImpExp = new PrintTplImpExp();
    /**
     * Shown whenever a row's "printtplid" reference resolves to no print metadata record, so the
     * user can remove or rebuild that row.
     */
    private String errDataMsg = ResManager.loadKDString("当前模版数据不存在，可能是历史脏数据导致，请检查确认后删除当前记录或重建模版。", "ManagePrintInfoListEdit_1", "bos-print-business", new Object[0]);

    /**
     * The standard new/edit/delete buttons are hidden; template actions go through the "tbl*"
     * toolbar items handled in itemClick instead.
     */
    @Override
    public void initialize() {
        super.initialize();
        getView().setVisible(Boolean.FALSE, new String[]{BTN_NEW, BTN_EDIT, BTN_DELETE});
    }

    /**
     * The tree is built once from the subsystem tree here; refreshNode later serves children from
     * the model that initTree fills.
     */
    public void initializeTree(EventObject e) {
        initTree();
    }

    /**
     * Narrows the list to rows whose "type" field is "B", on top of whatever filters the base
     * class adds.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        e.addCustomQFilter(new QFilter("type", "=", "B"));
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.getListDataProvider();
    }

    public void packageData(PackageDataEvent e) {
        // The "printtplid" reference comes back null when its print metadata record is absent,
        // even though the raw id in "printtplid_id" is still set.
        DynamicObject rowData = e.getRowData();
        DynamicObject printtpObj = rowData.getDynamicObject("printtplid");
        if (printtpObj == null) {
            // Template missing from print metadata: migrate it from the legacy form metadata
            Object tplId = rowData.get(PRINTTPLID_ID);
            QFilter qFilter = new QFilter("id", "=", tplId);
            BasedataProp basedataProp = (BasedataProp) rowData.getDynamicObjectType().getProperty("printtplid");
            // An in-memory object of the reference's own type, so the row can show a value whether
            // or not the migration below succeeds.
            DynamicObject printObj = new DynamicObject(basedataProp.getDynamicComplexPropertyType());
            DynamicObject formMeta = BusinessDataServiceHelper.loadSingleFromCache(BOS_FORMMETA, "id,number,name,bizappid,basedatafield,modifierid", new QFilter[]{qFilter});
            // No form metadata either: the raw id is shown as both id and number, so the row
            // displays the id instead of being blank.
            if (formMeta == null) {
                Object printtplid = rowData.get(PRINTTPLID_ID);
                printObj.set("id", printtplid);
                printObj.set("number", printtplid);
                rowData.set("printtplid", printObj);
                return;
            }
            try {
                DynamicObject metaObj = BusinessDataServiceHelper.newDynamicObject("bos_print_meta");
                String number = (String) formMeta.get("number");
                // A taken number gets a suffix, e.g. a form number "demo_tpl" that already exists
                // among print metadata is saved as "demo_tpl(old)".
                boolean isExist = QueryServiceHelper.exists("bos_print_meta", new QFilter[]{new QFilter("number", "=", number)});
                if (isExist) {
                    number = number + "(old)";
                }
                // id and masterid reuse the list row's template id, so the saved record is exactly
                // the one the row already references; type "A" marks it as an old-style template.
                metaObj.set("id", tplId);
                metaObj.set("masterid", tplId);
                metaObj.set("number", number);
                metaObj.set("name", formMeta.get("name"));
                // The bound form's number becomes "formid"; any exception here, including a
                // missing basedatafield, falls to the catch below.
                DynamicObject basedatafield = formMeta.getDynamicObject("basedatafield");
                metaObj.set("formid", basedatafield.get("number"));
                metaObj.set("creator", formMeta.get("modifierid"));
                metaObj.set("modifier", formMeta.get("modifierid"));
                metaObj.set("type", "A");
                metaObj.set("bizappid", formMeta.get("bizappid"));
                metaObj.set("createtime", new Date());
                metaObj.set("modifytime", new Date());
                metaObj.set("status", "B");
                metaObj.set("enable", "1");
                metaObj.set("version", "1");
                SaveServiceHelper.save(new DynamicObject[]{metaObj});
                // Drops the cached entry for this id so a later read does not return the state
                // from before the save.
                DataEntityCacheManager cacheManager = new DataEntityCacheManager("t_svc_printtpl");
                cacheManager.removeByPrimaryKey(new Object[]{tplId});
                // Copies the saved fields into the in-memory reference so this rendering already
                // shows the migrated template without a reload.
                printObj.set("id", metaObj.get("id"));
                printObj.set("number", number);
                printObj.set("name", metaObj.get("name"));
                printObj.set("masterid", metaObj.get("masterid"));
                printObj.set("type", metaObj.get("type"));
                rowData.set("printtplid", printObj);
                e.setRowData(rowData);
            } catch (Exception e1) {
                log.error(e1);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    /**
     * The root node "root" holds the cloud nodes, is selected on start, and the three standard
     * buttons are all disabled through setBarItemEnable(false, true).
     */
    private void initTree() {
        TreeNode root = new TreeNode();
        root.setText(ResManager.loadKDString("全部", "ManagePrintTplListPlugin_0", PROJECT_NAME, new Object[0]));
        root.setId("root");
        root.setParentid("");
        root.setIsOpened(true);
        List<TreeNode> cloudNodes = getCloudNodes();
        root.setChildren(cloudNodes);
        getTreeModel().setRoot(root);
        getTreeModel().setCurrentNodeId(root.getId());
        setBarItemEnable(false, true);
    }

    /**
     * Reads the runtime subsystem tree and rewrites ids in place: a cloud "fi" becomes "cloud_fi"
     * and its app "gl" becomes "app_gl" with parentid "cloud_fi". Clouds that have no child list
     * are removed, so the page tree has only cloud and app levels below the root.
     */
    private List<TreeNode> getCloudNodes() {
        TreeNode root = (TreeNode) BizAppServiceHelp.getRuntimeSubsysTree(null, null, null, "app");
        List<TreeNode> clouds = null;
        if (root != null) {
            clouds = root.getChildren();
        }
        if (clouds == null) {
            // No subsystem tree or no clouds leaves the root node without children.
            return new ArrayList(0);
        }
        Iterator<TreeNode> cloudIterator = clouds.iterator();
        while (cloudIterator.hasNext()) {
            TreeNode cloud = cloudIterator.next();
            String cloudNodeId = "cloud_" + cloud.getId();
            cloud.setId(cloudNodeId);
            // "cloud_".substring(0, 5) is "cloud", so cloud nodes carry data "cloud" and app nodes
            // carry "app".
            cloud.setData(PREFIX_CLOUD.substring(0, 5));
            List<TreeNode> apps = cloud.getChildren();
            if (apps == null) {
                // Removing through the iterator keeps the loop valid while the list shrinks.
                cloudIterator.remove();
            } else {
                Iterator<TreeNode> appIterator = apps.iterator();
                while (appIterator.hasNext()) {
                    TreeNode app = appIterator.next();
                    String appNodeId = "app_" + app.getId();
                    app.setId(appNodeId);
                    app.setParentid(cloudNodeId);
                    app.setData("app");
                }
            }
        }
        return clouds;
    }

    /**
     * Finds the node at most 20 levels below the root; an unknown id yields an empty list. For app
     * nodes, an empty child list is replaced by an immutable empty list; in every other case the
     * node's own child list, possibly null, is returned.
     */
    private List<TreeNode> getChildNodes(String parentId) {
        TreeNode root = getTreeModel().getRoot();
        TreeNode parent = root.getTreeNode(parentId, 20);
        if (parent == null) {
            return new ArrayList();
        }
        if (!parentId.startsWith("app_")) {
            return parent.getChildren();
        }
        if (parent.getChildren() != null && parent.getChildren().isEmpty()) {
            return Collections.emptyList();
        }
        return parent.getChildren();
    }

    /**
     * With isSetAll true all three buttons get the same state; otherwise "new" gets enable while
     * edit and delete get the opposite.
     */
    private void setBarItemEnable(boolean enable, boolean isSetAll) {
        if (isSetAll) {
            getView().setEnable(Boolean.valueOf(enable), new String[]{BTN_NEW, BTN_EDIT, BTN_DELETE});
            return;
        }
        getView().setEnable(Boolean.valueOf(enable), new String[]{BTN_NEW});
        getView().setEnable(Boolean.valueOf(!enable), new String[]{BTN_EDIT, BTN_DELETE});
    }

    /**
     * Expanding a node serves children from the tree already held in the model; no service is
     * called again.
     */
    public void refreshNode(RefreshNodeEvent e) {
        String nodeId = e.getNodeId().toString();
        List<TreeNode> childNodes = getChildNodes(nodeId);
        e.setChildNodes(childNodes);
    }

    @Override
    public void treeNodeClick(TreeNodeEvent treenodeevent) {
        // The last clicked node id is kept in the page cache under "nodeId" before the base class
        // handles the click.
        String nodeId = treenodeevent.getNodeId().toString();
        getPageCache().put("nodeId", nodeId);
        super.treeNodeClick(treenodeevent);
    }

    /**
     * Maps the clicked node to a filter on "billformid": the root adds a null filter, "cloud_X"
     * and "app_Y" match all entity numbers of that cloud or app, and any other node id is taken as
     * a form number and matched exactly. substringAfter splits at the first "_", so "app_a_b"
     * yields app id "a_b". The event is then marked cancelled so the default node filter is not
     * built as well.
     */
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        String nodeId = e.getNodeId().toString();
        QFilter filter = null;
        if (!isTopNodeId(nodeId)) {
            if (nodeId.startsWith("cloud_")) {
                String cloudId = StringUtils.substringAfter(nodeId, "_");
                filter = new QFilter("billformid", "in", EntityObjectReader.loadEntityNumbersInCloud(cloudId, new QFilter[0]));
            } else if (nodeId.startsWith("app_")) {
                String appId = StringUtils.substringAfter(nodeId, "_");
                filter = new QFilter("billformid", "in", EntityObjectReader.loadEntityNumbersInApp(appId, new QFilter[0]));
            } else {
                filter = new QFilter("billformid", "=", nodeId);
            }
        }
        e.addQFilter(filter);
        e.setCancel(true);
    }

    private boolean isTopNodeId(String currNodeId) {
        return currNodeId.equals(getTreeModel().getRoot().getId());
    }

    /**
     * Opening a template needs the "btnedit" function permission on bos_manageprinttpl, even
     * though that button itself is hidden.
     */
    public void billListHyperLinkClick(HyperLinkClickArgs evt) {
        boolean isHasPermisson = checkPagePermission(BTN_EDIT);
        if (!isHasPermisson) {
            getView().showMessage(ResManager.loadKDString("没有权限，请添加权限后再试。", "ManagePrintTplListPlugin_1", PROJECT_NAME, new Object[0]));
            return;
        }
        BillList billList = (BillList) getView().getControl(BILLLISTAP);
        ListSelectedRow listSelectedRow = billList.getCurrentSelectedRowInfo();
        Long pkid = (Long) listSelectedRow.getPrimaryKeyValue();
        // Loads only the template id and the referenced print metadata type, which are all the
        // branch below needs.
        DynamicObject infoObj = BusinessDataServiceHelper.loadSingle(pkid, BOS_MANAGEPRINTTPL, "printtplid_id,printtplid.type");
        String tplId = infoObj.getString(PRINTTPLID_ID);
        DynamicObject printMeta = infoObj.getDynamicObject("printtplid");
        if (printMeta == null) {
            getView().showMessage(this.errDataMsg);
            evt.setCancel(true);
            return;
        }
        String printType = printMeta.getString("type");
        // The template's type "B" opens the print designer and any other type (a migrated old template's "A") opens
        // the old form designer.
        // setCancel stops the default bill form from opening.
        if ("B".equals(printType)) {
            gotoPrintDesigner(tplId);
        } else {
            gotoOldPrintDesigner(tplId);
        }
        evt.setCancel(true);
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        BillShowParameter param = e.getParameter();
        String currentNodeId = getTreeModel().getCurrentNodeId().toString();
        String rootId = getTreeModel().getRoot().getId();
        if (currentNodeId.contains(PREFIX_CLOUD) || currentNodeId.contains(PREFIX_APP) || rootId.equals(currentNodeId)) {
            return;
        }
        param.setCustomParam("tree_parent_id", null);
        param.setCustomParam("billformid", currentNodeId);
    }

    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if ("tblnew".equals(itemKey)) {
            String currentNodeId = getTreeModel().getCurrentNodeId().toString();
            FormShowParameter parameter = new FormShowParameter();
            // Both prefixes are stripped before passing the node to the guide form, e.g. "app_gl"
            // becomes "gl", "cloud_fi" becomes "fi" and the root stays "root"; the guide's result
            // returns through closedCallBack as "createPrintTemplate".
            String curNodeId = currentNodeId.replace(PREFIX_APP, "");
            parameter.getCustomParams().put("currentNodeId", curNodeId.replace(PREFIX_CLOUD, ""));
            parameter.setFormId("bos_newtpl_guide");
            CloseCallBack callBack = new CloseCallBack(this, "createPrintTemplate");
            parameter.setCloseCallBack(callBack);
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCaption(ResManager.loadKDString("创建打印模板", "ManagePrintTplListPlugin_2", PROJECT_NAME, new Object[0]));
            getView().showForm(parameter);
        } else if ("tbldel".equals(itemKey)) {
            boolean isHasPermisson = checkPagePermission("tbldel");
            if (!isHasPermisson) {
                getView().showMessage(ResManager.loadKDString("没有删除权限，请添加权限后再试。", "ManagePrintTplListPlugin_3", PROJECT_NAME, new Object[0]));
                return;
            }
            deleteInfo();
        } else if ("tblcopy".equals(itemKey)) {
            boolean isHasPermisson = checkPagePermission("tblcopy");
            if (!isHasPermisson) {
                getView().showMessage(ResManager.loadKDString("没有新建权限，请添加权限后再试。", "ManagePrintTplListPlugin_4", PROJECT_NAME, new Object[0]));
                return;
            }
            copyPrintTemplate();
        } else if ("tblsetdefault".equals(itemKey)) {
            // Setting and clearing the default share one method; the item key picks the direction
            // and the message is shown when the template is disabled.
            setTblDefaultState(itemKey, ResManager.loadKDString("当前模板为禁用状态,无法设置为默认模板。", "ManagePrintTplListPlugin_5", PROJECT_NAME, new Object[0]), "ManagePrintTplListPlugin_5");
        } else if ("tblsetundefault".equals(itemKey)) {
            setTblDefaultState(itemKey, ResManager.loadKDString("当前模板为禁用状态,无法撤销默认模板。", "ManagePrintTplListPlugin_6", PROJECT_NAME, new Object[0]), "ManagePrintTplListPlugin_6");
        } else if ("tblimport".equals(itemKey)) {
            doImport();
        } else if ("tblexport".equals(itemKey)) {
            String currentNodeId = getTreeModel().getCurrentNodeId().toString();
            // Export needs an app node selected; clouds, forms and the root are refused.
            if (!currentNodeId.contains(PREFIX_APP)) {
                getView().showMessage(ResManager.loadKDString("请先选择应用节点。", "ManagePrintTplListPlugin_7", PROJECT_NAME, new Object[0]));
            } else {
                doExport();
            }
        }
    }

    /**
     * Create and copy dialogs return a map with "tplId" and "printV". A null map, e.g. when the
     * dialog is closed without a result, changes nothing. For "B" the list is refreshed and the
     * print designer opens; any other value registers an old-style record before opening the form
     * designer.
     */
    public void closedCallBack(ClosedCallBackEvent e) {
        if ("createPrintTemplate".equals(e.getActionId()) || "copyPrintTemplate".equals(e.getActionId())) {
            Map returnData = (Map) e.getReturnData();
            if (returnData != null) {
                String tplId = (String) returnData.get("tplId");
                String printV = (String) returnData.get("printV");
                if ("B".equals(printV)) {
                    getTreeListView().refresh();
                    gotoPrintDesigner(tplId);
                    return;
                }
                DynamicObject metaObj = BusinessDataServiceHelper.newDynamicObject("bos_print_meta");
                // Any non-"B" result treats tplId as form metadata that reads as PrintMetadata,
                // the source of key, name and application.
                PrintMetadata formMeta = (PrintMetadata) MetadataDao.readMeta(tplId, MetaCategory.Form);
                String bizAppId = formMeta.getBizappId();
                String creator = RequestContext.get().getUserId();
                long orgId = RequestContext.get().getOrgId();
                String id = (String) returnData.get("formid");
                String formId = formMeta.getKey();
                // id and masterid come from the returned "formid", while number, name and formid
                // come from the metadata read by tplId.
                metaObj.set("id", id);
                metaObj.set("masterid", id);
                metaObj.set("number", formMeta.getKey());
                metaObj.set("name", formMeta.getName());
                metaObj.set("formid", formId);
                metaObj.set("creator", creator);
                metaObj.set("modifier", creator);
                metaObj.set("type", "A");
                metaObj.set("bizappid", bizAppId);
                metaObj.set("createtime", new Date());
                metaObj.set("modifytime", new Date());
                // Unlike the migration in packageData, this record also stores the current
                // organization.
                metaObj.set("org", Long.valueOf(orgId));
                metaObj.set("status", "B");
                metaObj.set("enable", "1");
                metaObj.set("version", "1");
                SaveServiceHelper.save(new DynamicObject[]{metaObj});
                getTreeListView().refresh();
                gotoOldPrintDesigner(tplId);
            }
        } else if ("doImport".equals(e.getActionId())) {
            // Closing the import dialog only reloads the list, so imported templates appear.
            getTreeListView().refresh();
        }
    }

    private void doExport() {
        BillList billList = (BillList) getView().getControl(BILLLISTAP);
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        if (selectedRows.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("请选择模板导出。", "ManagePrintTplListPlugin_8", PROJECT_NAME, new Object[0]));
            return;
        }
        // Only type "B" rows land in "newCanDelTplIds", so a size mismatch means old or broken
        // rows are selected; e.g. 3 selected with 2 of type "B" gives the notice and nothing is
        // exported.
        Map<String, List<String>> classifyMap = classifyPackTplId();
        List<String> tplidList = classifyMap.get("newCanDelTplIds");
        if (selectedRows.size() != tplidList.size()) {
            getView().showTipNotification(ResManager.loadKDString("请勿勾选旧模板，旧模板不支持导出。", "ManagePrintTplListPlugin_9", PROJECT_NAME, new Object[0]));
            return;
        }
        try {
            // The returned URL is opened for download; any exception is logged and reported with a
            // generic failure message.
            String url = this.tplImpExp.doExport(tplidList, 5000);
            getView().openUrl(url);
        } catch (Exception e) {
            log.error(e);
            getView().showErrorNotification(ResManager.loadKDString("模板导出失败。", "ManagePrintTplListPlugin_10", PROJECT_NAME, new Object[0]));
        }
    }

    /**
     * Opens the import form modally for print templates; on close, closedCallBack receives
     * "doImport" and refreshes the list.
     */
    private void doImport() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_import_printtpl");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("TplType", TplType.PrintTpl.toString());
        CloseCallBack callBack = new CloseCallBack(this, "doImport");
        parameter.setCloseCallBack(callBack);
        getView().showForm(parameter);
    }

    /**
     * Requires the function permission named by the item key and exactly one selected row; no
     * selection returns silently. The info row comes from cache, but its enable and default flags
     * are then re-read from the database. A disabled template falls through to the caller's
     * message; a template already in the target state gets a tip; otherwise updateInfo changes the
     * flag and the list refreshes.
     */
    private void setTblDefaultState(String itemKey, String description, String resourceID) {
        boolean isHasPermisson = checkPagePermission(itemKey);
        if (!isHasPermisson) {
            getView().showMessage(ResManager.loadKDString("没有编辑权限，请添加权限后再试。", "ManagePrintTplListPlugin_11", PROJECT_NAME, new Object[0]));
            return;
        }
        BillList billList = (BillList) getView().getControl(BILLLISTAP);
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        if (selectedRows.isEmpty()) {
            return;
        }
        if (selectedRows.size() > 1) {
            getView().showTipNotification(ResManager.loadKDString("请选中一行。", "ManagePrintTplListPlugin_12", PROJECT_NAME, new Object[0]));
            return;
        }
        ListSelectedRow listSelectedRow = selectedRows.get(0);
        Long pkid = (Long) listSelectedRow.getPrimaryKeyValue();
        Map<Object, DynamicObject> cacheObjs = BusinessDataServiceHelper.loadFromCache(new Object[]{pkid}, BOS_MANAGEPRINTTPL);
        DynamicObject infoObj = cacheObjs.get(pkid);
        if (infoObj == null) {
            return;
        }
        Object printtplid = infoObj.get("printtplid");
        if (printtplid == null) {
            getView().showMessage(this.errDataMsg);
            return;
        }
        // The bound form id is what updateInfo uses to clear the default flag on the form's other
        // templates.
        String formId = infoObj.getString("billformId_id");
        if (getTplEnable(pkid)) {
            if (getIsdefault(pkid) && "tblsetdefault".equals(itemKey)) {
                getView().showTipNotification(ResManager.loadKDString("已经为默认模板状态。", "ManagePrintTplListPlugin_13", PROJECT_NAME, new Object[0]));
                return;
            } else if (!getIsdefault(pkid) && "tblsetundefault".equals(itemKey)) {
                getView().showTipNotification(ResManager.loadKDString("已经为非默认模板状态。", "ManagePrintTplListPlugin_14", PROJECT_NAME, new Object[0]));
                return;
            } else {
                updateInfo(pkid, formId, itemKey);
                getTreeListView().refresh();
                if ("tblsetdefault".equals(itemKey)) {
                    getView().showSuccessNotification(ResManager.loadKDString("设为默认模板成功。", "ManagePrintTplListPlugin_15", PROJECT_NAME, new Object[0]));
                    return;
                } else {
                    getView().showSuccessNotification(ResManager.loadKDString("撤销默认模板成功。", "ManagePrintTplListPlugin_16", PROJECT_NAME, new Object[0]));
                    return;
                }
            }
        }
        getView().showErrorNotification(ResManager.loadKDString(description, resourceID, PROJECT_NAME, new Object[0]));
    }

    /**
     * True only when the stored "enable" value is exactly "1"; any other value, e.g. "0", gives
     * false.
     */
    public boolean getTplEnable(Long pkid) {
        boolean enable = false;
        QFilter[] qFilters = {new QFilter("id", "=", pkid)};
        DynamicObject pageRelInfo = QueryServiceHelper.queryOne(BOS_MANAGEPRINTTPL, "enable", qFilters);
        String tplenable = (String) pageRelInfo.get("enable");
        if (tplenable.equals("1")) {
            enable = true;
        }
        return enable;
    }

    /**
     * Reads "isdefault" as a Boolean straight from the database, so it reflects changes not yet
     * seen by the cache.
     */
    public boolean getIsdefault(Long pkid) {
        boolean isdefault = false;
        QFilter[] qFilters = {new QFilter("id", "=", pkid)};
        DynamicObject pageRelInfo = QueryServiceHelper.queryOne(BOS_MANAGEPRINTTPL, "isdefault", qFilters);
        Boolean tblsetdefault = (Boolean) pageRelInfo.get("isdefault");
        if (tblsetdefault.booleanValue()) {
            isdefault = true;
        }
        return isdefault;
    }

    /**
     * Opens the print designer in a new window with the template id and the print-template kind.
     */
    private void gotoPrintDesigner(String id) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(IDE_PRINTDESIGNER);
        parameter.setCustomParam("id", id);
        parameter.setCustomParam("tplType", TplType.PrintTpl.toString());
        parameter.getOpenStyle().setShowType(ShowType.NewWindow);
        getView().showForm(parameter);
    }

    /**
     * Old templates are edited as forms: the form needs a row in the developer-portal unit
     * relation, whose "bizapp" goes to the designer. A missing relation row counts as blank and
     * stops with an error. Number and model type come from bos_formmeta, and the model version
     * from DomainModelType.
     */
    private void gotoOldPrintDesigner(String id) {
        QFilter qFormId = new QFilter("form", "=", id);
        DynamicObject pageRelInfo = QueryServiceHelper.queryOne(BOS_DEVPORTAL_UNITRELFORM, "bizapp,bizunit", new QFilter[]{qFormId});
        if (StringUtils.isBlank(pageRelInfo)) {
            getView().showErrorNotification(ResManager.loadKDString("页面创建失败,应用和应用单元之间没有关联。", "ManagePrintTplListPlugin_18", PROJECT_NAME, new Object[0]));
            return;
        }
        String appId = pageRelInfo.getString("bizapp");
        DynamicObject pageInfo = BusinessDataServiceHelper.loadSingleFromCache(id, BOS_FORMMETA);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_formdesigner");
        parameter.setCustomParam("id", id);
        parameter.setCustomParam("number", pageInfo.get("number"));
        parameter.setCustomParam("bizappid", appId);
        parameter.setClientParam(MODELTYPE, pageInfo.get(MODELTYPE));
        parameter.setClientParam("modelver", DomainModelType.getVersion());
        parameter.getOpenStyle().setShowType(ShowType.NewWindow);
        getView().showForm(parameter);
    }

    /**
     * Checks the current user's function permission on bos_manageprinttpl with org 0; only a
     * result of 1 counts as granted.
     */
    private static boolean checkPagePermission(String permissionItemId) {
        long userId = Long.parseLong(RequestContext.get().getUserId());
        int flag = PermissionServiceHelper.checkFunctionPermission(userId, 0L, BOS_MANAGEPRINTTPL, permissionItemId);
        return flag == 1;
    }

    /**
     * Only the first selected row is copied even when several are selected. Old "A" templates are
     * refused, and the copy dialog's result returns through closedCallBack as "copyPrintTemplate",
     * the same path creation uses.
     */
    private void copyPrintTemplate() {
        BillList billList = (BillList) getView().getControl(BILLLISTAP);
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        if (selectedRows.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("请选择需要复制的模板。", "ManagePrintTplListPlugin_19", PROJECT_NAME, new Object[0]));
            return;
        }
        ListSelectedRow listSelectedRow = selectedRows.get(0);
        Long pkid = (Long) listSelectedRow.getPrimaryKeyValue();
        DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(pkid, BOS_MANAGEPRINTTPL);
        if (obj == null) {
            return;
        }
        DynamicObject printMeta = obj.getDynamicObject("printtplid");
        if (printMeta == null) {
            getView().showMessage(this.errDataMsg);
            return;
        }
        String tplType = printMeta.getString("type");
        if ("A".equalsIgnoreCase(tplType)) {
            String msg = ResManager.loadKDString("历史模板不支持复制，请点击新增创建新模板。", "ManagePrintTplListPlugin_20", PROJECT_NAME, new Object[0]);
            getView().showTipNotification(msg);
            return;
        }
        String tplId = obj.getString(PRINTTPLID_ID);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_copyprinttpl");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        Map<String, Object> customParam = new HashMap<>();
        customParam.put("oriTplId", tplId);
        parameter.setCustomParams(customParam);
        CloseCallBack callBack = new CloseCallBack(this, "copyPrintTemplate");
        parameter.setCloseCallBack(callBack);
        getView().showForm(parameter);
    }

    /**
     * Returns the unit from the developer-portal relation for the given form, or "" when no
     * relation row exists.
     */
    private String getUnitId(String fromId) {
        String unitId = "";
        QFilter qFormId = new QFilter("form", "=", fromId);
        DynamicObject pageRelInfo = QueryServiceHelper.queryOne(BOS_DEVPORTAL_UNITRELFORM, "bizunit", new QFilter[]{qFormId});
        if (!StringUtils.isBlank(pageRelInfo)) {
            unitId = pageRelInfo.getString("bizunit");
        }
        return unitId;
    }

    /**
     * Same lookup as getUnitId but returns the related application, or "" when there is none.
     */
    private String getAppId(String fromId) {
        String appId = "";
        QFilter qFormId = new QFilter("form", "=", fromId);
        DynamicObject pageRelInfo = QueryServiceHelper.queryOne(BOS_DEVPORTAL_UNITRELFORM, BIZAPP, new QFilter[]{qFormId});
        if (!StringUtils.isBlank(pageRelInfo)) {
            appId = pageRelInfo.getString(BIZAPP);
        }
        return appId;
    }

    /**
     * The third argument is the toolbar item key. Setting the default writes "1" on this row and
     * then "0" on every other row with the same bill form, so each form keeps one default;
     * clearing writes "0" on this row only. E.g. rows 1, 2, 3 for form F with 2 as default:
     * setting 3 leaves 3 at "1" and 1, 2 at "0". Both updates share one required transaction.
     */
    private void updateInfo(Long id, String billFormId, String fisdefault) {
        String UPDATEOTHER_SQL = "update %s set  fisdefault = ? where fbillformid = ? and fid <> ?";
        String UPDATE_SQL = "update %s set  fisdefault = ? where fid = ?";
        String sql = String.format(UPDATE_SQL, "t_bas_printtplinfo");
        String fisdefaultSelf = "1";
        String fisdefaultOtrher = "0";
        SqlParameter[] params = new SqlParameter[2];
        if ("tblsetundefault".equals(fisdefault)) {
            fisdefaultSelf = "0";
            fisdefaultOtrher = "0";
        }
        params[0] = new SqlParameter("fisdefault", Types.CHAR, fisdefaultSelf);
        params[1] = new SqlParameter("fid", Types.BIGINT, id);
        String sql1 = String.format(UPDATEOTHER_SQL, "t_bas_printtplinfo");
        SqlParameter[] otherParams = {new SqlParameter("fisdefault", Types.CHAR, fisdefaultOtrher), new SqlParameter("fbillformid", Types.VARCHAR, billFormId), new SqlParameter("fid", Types.BIGINT, id)};
        try (TXHandle h = TX.required()) {
            DB.execute(DBRoute.basedata, sql, params);
            if ("tblsetdefault".equals(fisdefault)) {
                DB.execute(DBRoute.basedata, sql1, otherParams);
            }
        } catch (Throwable e) {
            // Platform and ORM exceptions pass through unchanged; anything else is wrapped as an
            // SQL error carrying the original message.
            if (e instanceof KDException) {
                throw ((KDException) e);
            }
            if (e instanceof OrmException) {
                throw ((OrmException) e);
            }
            throw new KDException(e, BosErrorCode.sQL, new Object[]{String.format("Error:%s.", e.getMessage())});
        }
    }

    /**
     * Deletion only starts after the user confirms; the dialog answers through confirmCallBack
     * with id "deleteTpls".
     */
    private void deleteInfo() {
        BillList billList = (BillList) getView().getControl(BILLLISTAP);
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        if (selectedRows == null || selectedRows.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("请选择需要删除的模板。", "ManagePrintTplListPlugin_21", PROJECT_NAME, new Object[0]));
        } else {
            getView().showConfirm(ResManager.loadKDString("删除当前模板，将无法恢复，确认要删除当前模板吗？", "ManagePrintTplListPlugin_22", PROJECT_NAME, new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("deleteTpls", this));
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        // Only a Yes answer to the "deleteTpls" dialog deletes; other dialogs and answers end with
        // the base handling.
        if (callBackId.equals("deleteTpls") && event.getResult().equals(MessageBoxResult.Yes)) {
            deleteTpls();
        }
    }

    /**
     * The total counts all four groups, but "oldNotDelTplIds" is never deleted, so any such row
     * keeps successCount below count and opens the result dialog. New templates go first, so a
     * system template rejected by deleteNewTpls aborts before old and broken rows are touched.
     * Each group's success count comes from a different entity: print metadata for new, info rows
     * for old and broken.
     */
    private void deleteTpls() {
        Map<String, List<String>> classifyMap = classifyPackTplId();
        List<String> newCanDelTplIds = classifyMap.get("newCanDelTplIds");
        List<String> oldCanDelTplIds = classifyMap.get("oldCanDelTplIds");
        List<String> oldNotDelTplIds = classifyMap.get("oldNotDelTplIds");
        List<String> unusualCanDelTplIds = classifyMap.get("unusualCanDelTplIds");
        int count = newCanDelTplIds.size() + oldCanDelTplIds.size() + oldNotDelTplIds.size() + unusualCanDelTplIds.size();
        int newDelSuccess = deleteNewTpls(newCanDelTplIds);
        int oldDelSuccess = deleteOldTpls(oldCanDelTplIds);
        int unusualSuccess = deleteUnusualTpls(unusualCanDelTplIds);
        int successCount = newDelSuccess + oldDelSuccess + unusualSuccess;
        if (successCount == count) {
            getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "ManagePrintTplListPlugin_23", PROJECT_NAME, new Object[0]));
        } else {
            showDelErrorInfo(count, successCount, oldNotDelTplIds);
        }
        getView().invokeOperation("refresh");
    }

    /**
     * Sorts the selected rows: a null reference goes to "unusual" by raw id, type "B" to "new",
     * and other types to "old". An old template with form metadata is deletable when the current
     * developer id is the fixed id checked there or equals the template's isv ignoring case, and
     * not deletable otherwise. An old id without form metadata is deletable. A form metadata
     * record that reads as null puts the row in no group, so it is neither counted nor deleted.
     */
    private Map<String, List<String>> classifyPackTplId() {
        Map<String, List<String>> classifyMap = new HashMap<>();
        List<String> newCanDelTplIds = new ArrayList<>();
        List<String> oldCanDelTplIds = new ArrayList<>();
        List<String> oldNotDelTplIds = new ArrayList<>();
        List<String> unusualCanDelTplIds = new ArrayList<>();
        DynamicObjectCollection collection = getSelectRows();
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            DynamicObject obj = (DynamicObject) it.next();
            DynamicObject tplObj = obj.getDynamicObject("printtplid");
            if (tplObj == null) {
                unusualCanDelTplIds.add(obj.getString(PRINTTPLID_ID));
            } else {
                String tylType = tplObj.getString("type");
                String tplId = tplObj.getString("id");
                if ("B".equals(tylType)) {
                    newCanDelTplIds.add(tplId);
                } else if (QueryServiceHelper.exists(BOS_FORMMETA, tplId)) {
                    PrintMetadata meta = (PrintMetadata) MetadataDao.readMeta(tplId, MetaCategory.Form);
                    if (meta != null) {
                        String currentIsv = ISVService.getISVInfo().getId();
                        boolean isKingdee = StringUtils.equals(currentIsv, "kingdee");
                        if (isKingdee || meta.getIsv().equalsIgnoreCase(currentIsv)) {
                            oldCanDelTplIds.add(tplId);
                        } else {
                            oldNotDelTplIds.add(tplId);
                        }
                    }
                } else {
                    oldCanDelTplIds.add(tplId);
                }
            }
        }
        classifyMap.put("newCanDelTplIds", newCanDelTplIds);
        classifyMap.put("oldCanDelTplIds", oldCanDelTplIds);
        classifyMap.put("oldNotDelTplIds", oldNotDelTplIds);
        classifyMap.put("unusualCanDelTplIds", unusualCanDelTplIds);
        return classifyMap;
    }

    /**
     * Re-queries the full list data of the selected rows, so each row carries the loaded
     * "printtplid" reference and its type.
     */
    private DynamicObjectCollection getSelectRows() {
        ListView listview = (ListView) getView();
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();
        BillList billList = (BillList) getView().getControl(BILLLISTAP);
        QueryResult queryResult = billList.queryDataBySelectedRows(selectedRows);
        return queryResult.getCollection();
    }

    /**
     * Clears print metadata by id, then resources and info rows by "printtplid"; the result is the
     * number of info rows deleted, and an empty list returns 0 without querying.
     */
    private int deleteUnusualTpls(List<String> unusualCanDelTplIds) {
        int success = 0;
        if (unusualCanDelTplIds == null || unusualCanDelTplIds.isEmpty()) {
            return 0;
        }
        QFilter qFilter = new QFilter("id", "in", unusualCanDelTplIds);
        DeleteServiceHelper.delete("bos_print_meta", new QFilter[]{qFilter});
        qFilter = new QFilter("printtplid", "in", unusualCanDelTplIds);
        DeleteServiceHelper.delete(this.PRINT_RESOURCE, new QFilter[]{qFilter});
        success = DeleteServiceHelper.delete(BOS_MANAGEPRINTTPL, new QFilter[]{qFilter});
        return success;
    }

    /**
     * The whole batch is rejected if any id is a system template (tpltype "1"), listing their
     * names: names "A" and "B" build ",A,B", and replaceFirst turns it into "A,B". Otherwise print
     * metadata, resources and info rows are deleted in one transaction, and the count of deleted
     * print metadata rows is returned.
     */
    private int deleteNewTpls(List<String> newCanDelTplIds) {
        int success = 0;
        if (newCanDelTplIds == null || newCanDelTplIds.isEmpty()) {
            return 0;
        }
        QFilter qFilter = new QFilter("id", "in", newCanDelTplIds);
        qFilter.and("tpltype", "=", "1");
        Map<Object, DynamicObject> sysTplMap = BusinessDataServiceHelper.loadFromCache("bos_print_meta", "id,name", new QFilter[]{qFilter});
        if (sysTplMap != null && sysTplMap.size() > 0) {
            String message = "系统预制模版不允许删除：%s ";
            message = ResManager.loadKDString(message, "ManagePrintTplListPlugin_27", PROJECT_NAME, new Object[0]);
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<Object, DynamicObject> entry : sysTplMap.entrySet()) {
                builder.append(",").append(entry.getValue().getLocaleString("name"));
            }
            message = String.format(message, builder.toString().replaceFirst(",", ""));
            throw new KDBizException(message);
        }
        try (TXHandle tx = TX.required()) {
            qFilter = new QFilter("id", "in", newCanDelTplIds);
            success = DeleteServiceHelper.delete("bos_print_meta", new QFilter[]{qFilter});
            qFilter = new QFilter("printtplid", "in", newCanDelTplIds);
            DeleteServiceHelper.delete(this.PRINT_RESOURCE, new QFilter[]{qFilter});
            DeleteServiceHelper.delete(BOS_MANAGEPRINTTPL, new QFilter[]{qFilter});
        }
        return success;
    }

    private int deleteOldTpls(List<String> oldCanDelTplIds) {
        if (oldCanDelTplIds == null || oldCanDelTplIds.isEmpty()) {
            return 0;
        }
        // Deleting old templates requires a registered developer; without a name the whole
        // deletion stops with an error.
        String isvName = ISVService.getISVInfo().getName();
        if (isvName == null) {
            throw new KDBizException(ResManager.loadKDString("删除失败！当前数据中心未注册开发商，请用超级用户登录并注册开发商。", "ManagePrintTplListPlugin_24", PROJECT_NAME, new Object[0]));
        }
        // Numbers are looked up before anything is deleted; they are needed afterwards to evict
        // the distributed metadata cache.
        List<String> canDelTplNumbers = new ArrayList<>(10);
        Object[] canDelTplIds = oldCanDelTplIds.toArray();
        for (Object id : canDelTplIds) {
            canDelTplNumbers.add(MetadataDao.getNumberById((String) id));
        }
        int successCount = 0;
        try (TXHandle tx = TX.required()) {
            QFilter qFilter = new QFilter("printtplid", "in", canDelTplIds);
            successCount = DeleteServiceHelper.delete(BOS_MANAGEPRINTTPL, new QFilter[]{qFilter});
            qFilter = new QFilter("id", "in", canDelTplIds);
            int pSuccessCount = DeleteServiceHelper.delete("bos_print_meta", new QFilter[]{qFilter});
            // Both deletes must remove one row per id or the transaction rolls back; e.g. 3 ids
            // with 3 info rows but 2 print metadata rows deleted rolls back and reports 0.
            if (successCount != pSuccessCount || successCount != canDelTplIds.length) {
                tx.markRollback();
                successCount = 0;
            }
        }
        if (successCount == canDelTplIds.length) {
            // The form design records are deleted in a separate new transaction, run only after
            // the first deletion succeeded in full, and each template number is then evicted from
            // the distributed cache.
            try (TXHandle tx1 = TX.requiresNew()) {
                BusinessDataWriter.delete(OrmUtils.getDataEntityType(DesignFormMeta.class), canDelTplIds);
                BusinessDataWriter.delete(OrmUtils.getDataEntityType(DesignFormMetaL.class), canDelTplIds);
                for (String tplNumber : canDelTplNumbers) {
                    MetaCacheUtils.removeDistributeCache(new String[]{tplNumber});
                }
            }
        }
        return successCount;
    }

    /**
     * Shows the operation-result form with totals and failures, e.g. 5 selected and 4 deleted
     * reads as 5, 4 and 1, followed by the ids of templates owned by another developer.
     */
    public void showDelErrorInfo(int allCount, int successCount, List<String> oldNotDelTplIds) {
        String isvName = ISVService.getISVInfo().getName();
        FormShowParameter parameters = new FormShowParameter();
        parameters.getOpenStyle().setShowType(ShowType.Modal);
        parameters.setFormId("bos_operationresult");
        parameters.setShowTitle(false);
        String title = String.format(ResManager.loadKDString("共%s张单据，删除成功%s张，失败%s张。", "ManagePrintTplListPlugin_25", PROJECT_NAME, new Object[0]), Integer.valueOf(allCount), Integer.valueOf(successCount), Integer.valueOf(allCount - successCount));
        parameters.setCustomParam("title", title);
        StringBuilder buf = new StringBuilder();
        String msg = String.format(ResManager.loadKDString("不属于当前开发商%s的模板无法删除：\n", "ManagePrintTplListPlugin_26", PROJECT_NAME, new Object[0]), isvName);
        buf.append(msg);
        buf.append(StringUtils.join(oldNotDelTplIds.toArray(), ","));
        parameters.setCustomParam("errorMsg", buf.toString().trim());
        getView().showForm(parameters);
    }
}
