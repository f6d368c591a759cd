/*
 * Runs a designer page for early-warning objects, with a tree of an object and its extensions on
 * one side and an edit area for the selected node on the other. Tree state lives in the page cache
 * through treeHolder, and edit fields live in the form model through editHolder. Before the user
 * switches nodes, extends, or saves, checkEditData validates the edit area and saveCurrent writes
 * it into the selected node's design JSON and re-caches the tree. doSaveAll then sorts every
 * cached node into new, modified or deleted, checks numbers and referenced entity objects against
 * the platform, and writes them. Plugin buttons and the XML view open child forms, and their
 * results come back through closedCallBack keyed by action id.
 */
package kd.bos.designer.earlywarn.warn;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.designer.earlywarn.permission.EarlyWarnPermission;
import kd.bos.designer.earlywarn.permission.EarlyWarnPermissionEnum;
import kd.bos.designer.earlywarn.utils.LogUtils;
import kd.bos.designer.earlywarn.warn.kit.IdePluginKit;
import kd.bos.designer.earlywarn.warn.widget.EarlyWarnDesignerEditHolder;
import kd.bos.designer.earlywarn.warn.widget.EarlyWarnDesignerTreeHolder;
import kd.bos.designer.earlywarn.warn.widget.WarnTreeDataNode;
import kd.bos.entity.earlywarn.warn.EWPlugin;
import kd.bos.entity.earlywarn.warn.EarlyWarnElement;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.earlywarn.warn.DesignEarlyWarnMeta;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warn.EarlyWarnTemplate;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 设计态业务预警对象管理
 *
 */
public class EarlyWarnDesignerEditPlugin extends AbstractFormPlugin implements TreeNodeClickListener {

    /**
     * 设计态预警对象表单标识
     */
    private static final String FORM_NUMBER = "warn_earlywarn_designer";

    /**
     * 表单参数常量定义
     */
    private static final String FORM_PARAM_NUMBER = "number";
    private static final String FORM_PARAM_NAME = "name";
    private static final String FORM_PARAM_DATA_SOURCE = "data_source";
    private static final String FORM_PARAM_CONDITION_FORM = "condition_form";
    /**
     * The five plugin keys serve as both model field keys and button control keys:
     * registerListener listens for clicks on them, and click and closedCallBack use the key as the
     * callback action id and as the field to write.
     */
    private static final String FORM_PARAM_PLUGIN_GET_DATA = "plugin_get_data";
    private static final String FORM_PARAM_PLUGIN_WRITE_OUT = "plugin_write_out";
    private static final String FORM_PARAM_PLUGIN_MESSAGE_COMPILER = "plugin_message_compiler";
    private static final String FORM_PARAM_PLUGIN_MESSAGE_HANDLER = "plugin_message_handler";
    private static final String FORM_PARAM_PLUGIN_CUSTOM_RECEIVER = "plugin_custom_receiver";
    /**
     * Every key listed here is disabled in afterCreateNewData when the user lacks modify
     * permission, so an editable field that is left out stays editable for such users.
     */
    private static final String[] FORM_PARAM_ALL = {
            FORM_PARAM_NUMBER, FORM_PARAM_NAME, FORM_PARAM_DATA_SOURCE, FORM_PARAM_CONDITION_FORM,
            FORM_PARAM_PLUGIN_GET_DATA, FORM_PARAM_PLUGIN_WRITE_OUT,
            FORM_PARAM_PLUGIN_MESSAGE_COMPILER, FORM_PARAM_PLUGIN_MESSAGE_HANDLER,
            FORM_PARAM_PLUGIN_CUSTOM_RECEIVER};

    /**
     * 预警提示常量（预警对象：）
     */
    private static final String TIP_MSG = ResManager.loadKDString("预警对象：",
            "EarlyWarnDesignerEditPlugin_1", "bos-earlywarn");

    /**
     * Resource key paired with TIP_MSG as its text in every message that singleMetaCheck builds.
     */
    private static final String EARLY_WARN_DESIGNER_EDIT_PLUGIN_7 = "EarlyWarnDesignerEditPlugin_7";

    /**
     * 业务预警对象参数常量定义
     */
    private static final String APPID = "cts";
    /**
     * Entity whose numbers checkNumbers queries; also the object id used in permission checks and
     * business log entries.
     */
    private static final String ENTITY_NAME = "warn_earlywarn";
    private static final String EARLYWARN_NUMBER = "number";

    /**
     * 多语言资源所属项目标识
     */
    private static final String BOS_EARLYWARN = "bos-designer-plugin";

    /**
     * Reads and writes the edit-area fields through the model and view; setEditNode loads a node
     * into it, and updateMeta copies the fields onto a metadata object.
     */
    private EarlyWarnDesignerEditHolder editHolder;// 编辑区域操作句柄
    /**
     * Works on the page cache, so handlers that change nodes must call updateTreeDataNodeCache for
     * their changes to be kept.
     */
    private EarlyWarnDesignerTreeHolder treeHolder;// 树区域操作句柄

    private static Log log = LogFactory.getLog(EarlyWarnDesignerEditPlugin.class);

    @Override
    public void initialize() {
        super.initialize();
        // Both holders must exist before any event handler runs, because every handler below
        // reaches the tree or the edit area only through them.
        this.editHolder = new EarlyWarnDesignerEditHolder(getModel(), getView());
        this.treeHolder = new EarlyWarnDesignerTreeHolder(getView(), getPageCache());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // 给工具条按钮添加监听
        this.addItemClickListeners(new String[] {"tbar_treeview"});

        // 侧边导航树点击事件
        TreeView treeView = this.getView().getControl("tree_view");
        // Tree clicks are handled by this plugin itself in treeNodeClick.
        treeView.addTreeNodeClickListener(this);

        // 注册插件按钮点击事件
        this.addClickListeners(new String[] {FORM_PARAM_PLUGIN_GET_DATA, FORM_PARAM_PLUGIN_WRITE_OUT,
                FORM_PARAM_PLUGIN_MESSAGE_COMPILER, FORM_PARAM_PLUGIN_MESSAGE_HANDLER,
                FORM_PARAM_PLUGIN_CUSTOM_RECEIVER});
    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        // 获取点击的树节点ID
        String nodeId = (String) e.getNodeId();
        // With an empty node id there is nothing to switch to, so validation and saving are
        // skipped as well.
        if (StringUtils.isEmpty(nodeId)) {
            return;
        }

        // 检查编辑区数据
        if (!checkEditData()) {
            // Invalid edit data blocks the switch, so the user stays on the current node until it
            // passes; checkEditData has already shown the tip.
            return;
        }

        // 保存
        saveCurrent();

        // 聚焦当前节点
        this.treeHolder.focusNode(nodeId);

        // 编辑节点切换
        WarnTreeDataNode rootNode = this.treeHolder.getRootTreeNode();
        // The lookup runs after saveCurrent has cached the node being left, so its edits are kept
        // before the edit area is reloaded with the clicked node.
        WarnTreeDataNode currentNode = rootNode.findById(nodeId);

        // 编辑界面展示指向当前点击的树节点
        editHolder.setEditNode(currentNode);
    }

    @Override
    public void click(EventObject e) {
        // 获取当前点击控件标识
        Control control = (Control) e.getSource();
        String key = control.getKey();

        // 插件扩展
        if (EarlyWarnDesignerEditHolder.PLUGINS.contains(key)) {
            // The field holds the text that IdePluginKit.getJson wrote in closedCallBack;
            // getPluginsArray turns it back into a list for the plugin form.
            Object val = getModel().getValue(key);
            String formId = getView().getFormShowParameter().getFormId();
            List<?> plugins = IdePluginKit.getPluginsArray(val);
            FormShowParameter showParam =
                    IdePluginKit.buildShowParams(formId, plugins, new CloseCallBack(this, key));
            this.getView().showForm(showParam);
            return;
        }
    }

    /**
     * 工具栏保存按钮事件。
     * <p>
     * 1、检查编辑区域的数据。
     * <p>
     * 2、获取树的所有节点（新增、修改、删除状态都有，编辑区域已连同正在编辑的节点一起保存到了树节点的缓存数据中）。
     * <p>
     * 3、遍历树节点数据，组织成最终要保存的List<EarlyWarnMetadata>。
     * <p>
     * 4、依次更新/新建/删除各个预警对象。
     * <p>
     * 5、刷新树数据源，并展示到第一个节点上。
     */
    private void doSaveAll() {
        // Permission is checked before validation, so a user without save permission sees only the
        // error, and nothing is cached or written.
        boolean hasPermission = EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.SAVE,
            Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME);
        if (!hasPermission) {
            showNoPermissionErrorNotification(ResManager.loadKDString("保存",
                "EarlyWarnDesignerEditPlugin_32", "bos-earlywarn"));
            return;
        }
        // 检查编辑区域的数据
        if (!this.checkEditData()) {
            return;
        }
        // 先将正在编辑的节点数据缓存到树中
        this.saveCurrent();
        // 取出所有树节点
        WarnTreeDataNode rootNode = this.treeHolder.getRootTreeNode();
        // The nodes returned here include those marked deleted and new, and each is sorted by its
        // state in the loop below.
        List<WarnTreeDataNode> allNodes = rootNode.getAllChildNodes();
        // 组织保存数据
        List<EarlyWarnMetadata> saveList = new ArrayList<EarlyWarnMetadata>();
        // saveList holds every non-deleted meta for validation, while modifyList and addList split
        // the same metas by node state for the save calls.
        List<EarlyWarnMetadata> modifyList = new ArrayList<EarlyWarnMetadata>();
        List<EarlyWarnMetadata> addList = new ArrayList<EarlyWarnMetadata>();
        List<String> deleteList = new ArrayList<String>();
        // 记录【编号-id】，将同一重复的编号合并，减少请求服务次数，同时方便通过编码找id，方便对比
        Map<String, String> numberMap = new HashMap<>();
        // 记录【实体对象id】，方便后面检查数据合法性
        Set<String> entityObjectIds = new HashSet<>();
        // A deleted node contributes only its id; it is left out of numberMap and entityObjectIds,
        // so none of its data is validated.
        for (WarnTreeDataNode node : allNodes) {
            // 已标记删除的，直接存到删除列表
            if (node.isDeleted()) {
                deleteList.add(node.getId());
                continue;
            }
            // 预警元数据
            EarlyWarnMetadata meta = node.deserialize();
            // 通过树标记是否为底层业务对象
            meta.setLeaf(node.isLeaf());
            // 放入保存列表，用于后续校验
            saveList.add(meta);
            // 新建或者修改到缓存
            if (node.isNew()) {
                addList.add(meta);
            } else {
                modifyList.add(meta);
            }
            // 放入map
            numberMap.put(meta.getNumber(), meta.getId());
            // 收集数据源id
            String dataSourceId = meta.getWarnElement().getDataSourceId();
            // Blank ids are not collected, so an object with neither a data source nor a condition
            // form adds nothing to the lookup set.
            if (!StringUtils.isEmpty(dataSourceId)) {
                entityObjectIds.add(dataSourceId);
            }
            // 收集自定义条件表单id
            String conditionFormId = meta.getWarnElement().getConditionFormId();
            if (!StringUtils.isEmpty(conditionFormId)) {
                entityObjectIds.add(conditionFormId);
            }
        }
        // 检查编号是否存在平台中或者是否跟其他预警对象编码重复
        if (!this.checkNumbers(saveList, numberMap)) {
            // Each check shows its own tip before it returns false, so returning here only stops
            // the save, with the tree cache already updated.
            return;
        }
        // 检查保存的数据是否合法（实体对象是否存在、插件设置等）
        if (!this.checkEntityObjects(saveList, entityObjectIds)) {
            return;
        }
        // 更新和保存数据
        for (EarlyWarnMetadata meta : modifyList) {
            // Nothing is written until every check has passed. Modified metas are saved before new
            // ones, and deletions come last in a single call that always receives the list, even
            // when it is empty.
            EarlyWarnMetaServicHelper.save(meta);
        }
        for (EarlyWarnMetadata meta : addList) {
            EarlyWarnMetaServicHelper.save(meta);
        }
        EarlyWarnMetaServicHelper.delete(deleteList);
        // 重新构建树并选中第一个节点
        EarlyWarnMetadata firstMeta = saveList.isEmpty() ? null : saveList.get(0);
        // When every node was deleted, saveList is empty and buildTreeNodes receives empty master
        // and current ids; otherwise the first saved meta supplies both.
        String masterId = firstMeta == null ? "" : firstMeta.getMasterId();;
        String currentId = firstMeta == null ? "" : firstMeta.getId();
        this.treeHolder.buildTreeNodes(masterId, currentId);
        // 选中第一个节点，编辑区域展示第一个节点
        rootNode = this.treeHolder.getRootTreeNode();
        // rootNode is fetched again after buildTreeNodes, so the lookup runs on the rebuilt tree
        // rather than the one read before saving.
        WarnTreeDataNode currentNode = rootNode.findById(currentId);
        this.editHolder.setEditNode(currentNode);
        // 界面提示
        getView().showSuccessNotification(
            ResManager.loadKDString("保存成功。", "EarlyWarnDesignerEditPlugin_0", BOS_EARLYWARN));
        // 业务对象管理列表刷新
        ListView parentView = (ListView)getView().getParentView();
        parentView.refresh();
        // sendFormAction pushes the refresh to the parent view. Clearing the changed flag next
        // stops beforeClosed from prompting after a successful save.
        getView().sendFormAction(parentView);
        // 保存成功后页面不再属于编辑状态
        this.getModel().setDataChanged(false);

        // 记录业务日志
        AppLogInfo logInfo = new AppLogInfo();
        logInfo
                .setOpName(ResManager.loadKDString("保存", "EarlyWarnCommon_Save", BOS_EARLYWARN));
        logInfo.setOpDescription(
            ResManager.loadKDString("保存成功。", "EarlyWarnDesignerEditPlugin_0", BOS_EARLYWARN));
        logInfo.setBizObjID(ENTITY_NAME);
        LogUtils.addLog(this.getView(), logInfo);
    }

    /**
     * 检查业务预警对象编码是否被使用
     */
    private boolean checkNumbers(List<EarlyWarnMetadata> list, Map<String, String> numberMap) {
        // An empty map means there are no non-deleted nodes, so there is nothing to compare and no
        // query is made.
        if (numberMap.isEmpty()) {
            return true;
        }
        // 先比较保存列表中重复编码，需要跳过ID一致的，标识是get到本地来保存的
        for (EarlyWarnMetadata meta : list) {
            // This first pass compares against the map built from the save list itself, where a
            // later put overwrites an earlier one. For example, two nodes numbered X with ids 1
            // and 2 leave X→2, so the node with id 1 fails. A node whose id matches the mapped id
            // passes.
            if (!checkSingleNumber(meta, numberMap)) {
                return false;
            }
        }
        // 校验长度是否超过36b
        if(!checkSingleNumberLength(numberMap.keySet())){
            return false;
        }
        // 再跟平台库里面的数据比较
        DynamicObject[] existNumbers = BusinessDataServiceHelper.load(ENTITY_NAME, "id,number",
                new QFilter[] {new QFilter("number", "in", numberMap.keySet())});
        // No stored object uses any of these numbers, so all of them are free.
        if (null == existNumbers || existNumbers.length == 0) {
            return true;
        }
        // Reassigning the parameter leaves the caller's map untouched. The new map lets the second
        // pass compare each number with the id it is stored under, so an object saved back under
        // its own number has the same id and passes.
        numberMap = new HashMap<>(16);
        for (DynamicObject obj : existNumbers) {
            numberMap.put(obj.getString("number"), obj.getString("id"));
        }
        for (EarlyWarnMetadata meta : list) {
            if (!checkSingleNumber(meta, numberMap)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查业务预警对象编码长度
     */
    private boolean checkSingleNumberLength(Set<String> keySet) {
        // Length is measured in UTF-8 bytes, not characters. Thirteen Chinese characters make 39
        // bytes and are refused, while 36 ASCII characters make exactly 36 and pass. The first
        // number that is too long stops the check.
        for(String s : keySet){
            try {
                // 检查编码长度
                if(s.getBytes("utf-8").length > 36){
                    getView().showTipNotification(ResManager.loadKDString("编码不能超过36字节(UTF-8)，请修改后再保存。",
                            "EarlyWarnDesignerEditPlugin_29", "bos-designer-plugin"));
                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support; if this branch is reached,
                // it only logs, and the number counts as passing.
                log.error(e.getMessage(), e);
            }
        }
        return true;
    }

    /**
     * 检查单个预警对象编码
     */
    private boolean checkSingleNumber(EarlyWarnMetadata meta, Map<String, String> metaMap) {
        // 相同编码的其他id
        String tId = metaMap.get(meta.getNumber());
        // A conflict exists only when a non-empty id other than this node's own is mapped to the
        // number; a missing entry or the node's own id counts as free.
        boolean flag = !StringUtils.isEmpty(tId) && !tId.equals(meta.getId());
        if (flag) {
            String msg = ResManager.loadKDString("预警对象", "EarlyWarnDesignerEditPlugin_1", "bos-designer-plugin")
                    + meta.getName().getLocaleValue()
                    + ResManager.loadKDString("的编码:", "EarlyWarnDesignerEditPlugin_2", "bos-designer-plugin")
                    + meta.getNumber() + ResManager.loadKDString("已经被其他业务预警对象使用。", "EarlyWarnDesignerEditPlugin_3", "bos-designer-plugin");
            // 检查编码是否跟其他预警对象编码重复
            getView().showTipNotification(msg);
        }
        // Returns true when there is no conflict; on a conflict the tip naming the object and its
        // number has already been shown.
        return !flag;
    }

    /**
     * 检查业务预警对象对应编码数据
     * <p>
     * 1、校验数据源是否存在，数据源存为实体对象（bos_entityobject）。<br>
     * 2、校验数据源和条件表单是否合法。<br>
     */
    private boolean checkEntityObjects(List<EarlyWarnMetadata> saveList,
            Set<String> entityObjectIds) {
        // When there is nothing to save or no id to look up, the loop is skipped, and
        // singleMetaCheck does not run for any saved object here.
        if (saveList.isEmpty() || entityObjectIds.isEmpty()) {
            return true;
        }
        // 基于ID查询获取实体对象，取ID用于比对
        DynamicObject[] entityObjects =
                BusinessDataServiceHelper.load("bos_entityobject", "id,number",
                        new QFilter[] {new QFilter("id", "in", entityObjectIds)});
        Set<String> existEntityObjectIds = new HashSet<>();
        // 检查数据源是否存在，数据源存为实体对象（bos_entityobject）
        if (null != entityObjects) {
            for (DynamicObject obj : entityObjects) {
                // Only ids found in bos_entityobject are kept; a null result leaves the set empty,
                // so every id that was set then fails below.
                existEntityObjectIds.add(obj.getString("id"));
            }
        }
        // 校验数据源和条件表单是否合法。
        for (EarlyWarnMetadata meta : saveList) {
            // 数据源是否存在
            String dataSourceId = meta.getWarnElement().getDataSourceId();
            // The loop stops at the first failing object, so each save attempt shows at most one
            // tip.
            if (!StringUtils.isEmpty(dataSourceId)
                    && !existEntityObjectIds.contains(dataSourceId)) {
                String msg =
                        ResManager.loadKDString("未能找到预警对象。", "EarlyWarnDesignerEditPlugin_4", "bos-designer-plugin")
                                + meta.getName().getLocaleValue()
                                + ResManager.loadKDString("设置的数据源:", "EarlyWarnDesignerEditPlugin_5", "bos-designer-plugin")
                                + dataSourceId;
                getView().showTipNotification(msg);
                return false;
            }
            // 条件表单是否存在
            String conditionFormId = meta.getWarnElement().getConditionFormId();
            if (!StringUtils.isEmpty(conditionFormId)
                    && !existEntityObjectIds.contains(conditionFormId)) {
                String msg =
                        ResManager.loadKDString("未能找到预警对象。", "EarlyWarnDesignerEditPlugin_4", "bos-designer-plugin")
                                + meta.getName().getLocaleValue()
                                + ResManager.loadKDString("设置的条件表单:", "EarlyWarnDesignerEditPlugin_6", "bos-designer-plugin")
                                + conditionFormId;
                getView().showTipNotification(msg);
                return false;
            }
            // 检查通过校验后的数据

            if (!singleMetaCheck(meta)) {
                // singleMetaCheck runs only for objects whose set ids were all found, and the
                // first failure ends the whole check.
                return false;
            }
        }
        // 检查通过
        return true;
    }

    /**
     * 对单个预警对象元数据检查
     */
    private boolean singleMetaCheck(EarlyWarnMetadata meta) {
        // 预警对象名称
        String name = meta.getName().getLocaleValue();
        // 检查数据源or数据源插件设置情况
        EarlyWarnElement element = meta.getWarnElement();
        // The plugin lists are used directly with isEmpty and stream, so the element is expected
        // to supply non-null lists.
        List<EWPlugin> dataSources = element.getDataSources();
        // 没有数据源或者数据源插件不允许保存
        if (StringKit.isBlank(element.getDataSourceId()) && dataSources.isEmpty()) {
            // The rules run in order. A data source id or at least one data source plugin is
            // required. A condition form needs a data source plugin even when a data source id is
            // set. After that, each single-plugin list may have at most one enabled entry.
            getView()
                    .showTipNotification(
                            ResManager.loadKDString(TIP_MSG, EARLY_WARN_DESIGNER_EDIT_PLUGIN_7, "bos-designer-plugin")
                                    + name + ResManager.loadKDString("请设置数据源或注册数据源插件。",
                                            "EarlyWarnDesignerEditPlugin_8", "bos-designer-plugin"));
            return false;
        }
        // 检查自定义条件表单与数据源插件设置情况
        if (StringKit.isNotBlank(element.getConditionFormId()) && dataSources.isEmpty()) {
            getView().showTipNotification(
                    ResManager.loadKDString(TIP_MSG, EARLY_WARN_DESIGNER_EDIT_PLUGIN_7, "bos-designer-plugin")
                            + name + ResManager.loadKDString("自定义条件表单需要与数据源插件配合使用，请注册数据源插件。",
                                    "EarlyWarnDesignerEditPlugin_9", "bos-designer-plugin"));
            return false;
        }
        // 数据源插件为单插件机制，只能有一个生效
        if (!dataSources.isEmpty() && plugInLengthCheckFail(element.getDataSources())) {
            // A list may hold several plugins and still pass when at most one is enabled; for
            // example, three entries with one enabled give a count of 1.
            getView()
                    .showTipNotification(
                            ResManager.loadKDString(TIP_MSG, EARLY_WARN_DESIGNER_EDIT_PLUGIN_7, "bos-designer-plugin")
                                    + name + ResManager.loadKDString("数据源插件为单插件机制，只能有一个插件生效。",
                                            "EarlyWarnDesignerEditPlugin_10", "bos-designer-plugin"));
            return false;
        }
        // 数据写出插件为单插件机制，只能有一个生效
        if (!element.getWriteOuts().isEmpty() && plugInLengthCheckFail(element.getWriteOuts())) {
            // No limit is placed here on custom receiver plugins, so that list is not counted.
            getView()
                    .showTipNotification(ResManager.loadKDString(TIP_MSG, EARLY_WARN_DESIGNER_EDIT_PLUGIN_7,
                            "bos-designer-plugin")
                            + name + ResManager.loadKDString(
                                    "数据写出插件为单插件机制，只能有一个插件生效。", "EarlyWarnDesignerEditPlugin_12", "bos-designer-plugin"));
            return false;
        }
        // 消息编译插件为单插件机制，只能有一个生效
        if (!element.getMessageCompilers().isEmpty()
                && plugInLengthCheckFail(element.getMessageCompilers())) {
            getView()
                    .showTipNotification(ResManager.loadKDString(TIP_MSG, EARLY_WARN_DESIGNER_EDIT_PLUGIN_7,
                            "bos-designer-plugin")
                            + name + ResManager.loadKDString(
                                    "消息编译插件为单插件机制，只能有一个插件生效。", "EarlyWarnDesignerEditPlugin_14", "bos-designer-plugin"));
            return false;
        }
        // 消息处理插件为单插件机制，只能有一个生效
        if (!element.getMessageHandlers().isEmpty()
                && plugInLengthCheckFail(element.getMessageHandlers())) {
            getView()
                    .showTipNotification(ResManager.loadKDString(TIP_MSG, EARLY_WARN_DESIGNER_EDIT_PLUGIN_7,
                            "bos-designer-plugin")
                            + name + ResManager.loadKDString(
                                    "消息处理插件为单插件机制，请检查。", "EarlyWarnDesignerEditPlugin_16", "bos-designer-plugin"));
            return false;
        }
        return true;
    }

    /**
     * 插件机制校验。
     *
     * @return true表示校验失败
     */
    private boolean plugInLengthCheckFail(List<EWPlugin> plugins) {
        // Only enabled entries are counted. Two enabled entries give 2 > 1 and report failure,
        // while one enabled entry plus any number of disabled ones passes.
        long count = plugins.stream().filter(d -> d.isEnabled()).count();
        return count > 1;
    }

    @Override
    public void itemClick(ItemClickEvent e) {
        super.itemClick(e);
        // 获取按钮编码
        String key = e.getItemKey();
        // Toolbar items other than these four keys fall through and do nothing.
        switch (key) {
            case "btn_save":
                // 保存
                this.doSaveAll();
                break;
            case "btn_extend":
                // 扩展
                this.doExtend();
                break;
            case "btn_del":
                // 删除
                this.doDelete();
                break;
            case "btn_xml":
                // 查看XML
                this.doShowXml();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // 关闭页面时，提示是否有更改没有保存
        if (getPageCache().get("close") == null && getModel().getDataChanged()) {
            // Cancelling first keeps the page open while the confirm box waits for an answer.
            e.setCancel(true);
            Map<Integer, String> btnNameMaps = new HashMap<>();
            btnNameMaps.put(MessageBoxResult.No.getValue(),
                    ResManager.loadKDString("返回编辑", "EarlyWarnDesignerEditPlugin_25", BOS_EARLYWARN));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(),
                    ResManager.loadKDString("直接退出", "EarlyWarnDesignerEditPlugin_26", BOS_EARLYWARN));
            String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？",
                    "EarlyWarnDesignerEditPlugin_27", BOS_EARLYWARN);
            // The model's change description is shown as detail, and the callback id
            // "continue_close" ties the answer to confirmCallBack.
            this.getView().showConfirm(msg, String.valueOf(getModel().getChangeDesc()),
                    (MessageBoxOptions.YesNo), (ConfirmTypes.Save),
                    new ConfirmCallBackListener("continue_close", this), btnNameMaps);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if ("continue_close".equals(callBackId)) {
            // Only Yes, the button labelled as exiting directly, closes the page; No leaves it
            // open and still marked as changed.
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                // Any non-null value works as the marker because beforeClosed tests only for null.
                // It is put before close() so the beforeClosed triggered by that call lets it
                // through.
                getPageCache().put("close", "");
                getView().close();
            }
        }
    }

    /**
     * 工具栏删除按钮事件
     * <p>
     * 1、删除当前选择的树节点（仅移除节点，不会修改节点类缓存中的数据，因为数据在新建或保存时会覆盖）。<br>
     * 2、刷新树数据源并将选中项定位到删除节点的父节点。<br>
     */
    private void doDelete() {
        boolean hasPermission = EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.DELETE,
            Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME);
        if (!hasPermission) {
            showNoPermissionErrorNotification(ResManager.loadKDString("删除",
                "EarlyWarnDesignerEditPlugin_33", "bos-earlywarn"));
            return;
        }
        WarnTreeDataNode rootNode = this.treeHolder.getRootTreeNode();
        String currentId = this.treeHolder.getCurrentTreeNodeId();
        WarnTreeDataNode currentNode = rootNode.findById(currentId);
        // 选中项是根节点时不允许删除
        if (StringUtils.isEmpty(currentNode.getParentId())) {
            // A node without a parent id is the root, which holds the stored object the extensions
            // derive from.
            getView().showTipNotification(
                    ResManager.loadKDString("业务预警对象根节点不允许删除。", "EarlyWarnDesignerEditPlugin_18", "bos-designer-plugin"));
            return;
        }
        // 非可修改类型的节点无需支持删除
        if (!currentNode.isCanModify()) {
            getView().showTipNotification(
                    ResManager.loadKDString("该业务预警对象不允许删除。", "EarlyWarnDesignerEditPlugin_19", "bos-designer-plugin"));
            return;
        }
        // 删除选中项
        this.treeHolder.deleteNode(currentId);
        // 选中项定位到当前节点的父节点，并触发编辑区刷新
        WarnTreeDataNode parentNode = rootNode.findById(currentNode.getParentId());
        // The edit area is neither validated nor cached first, so unsaved edits to the deleted
        // node are dropped when the parent is loaded. Storage changes only in doSaveAll, which
        // passes the ids of nodes marked deleted.
        this.treeHolder.focusNode(parentNode.getId());
        this.editHolder.setEditNode(parentNode);
        // 记录业务日志
        AppLogInfo logInfo = new AppLogInfo();
        logInfo
                .setOpName(ResManager.loadKDString("删除", "EarlyWarnCommon_Delete", BOS_EARLYWARN));
        logInfo.setOpDescription(
            ResManager.loadKDString("删除成功。", "EarlyWarnDesignerEditPlugin_34", BOS_EARLYWARN));
        logInfo.setBizObjID(ENTITY_NAME);
        LogUtils.addLog(this.getView(), logInfo);
    }

    /**
     * 工具栏扩展按钮事件
     * <p>
     * 1、检查编辑区域的数据。
     * <p>
     * 2、检查树节点总数以及新扩展编码的长度。
     * <p>
     * 3、执行一次【保存】操作，确保编辑数据缓存到树中。
     * <p>
     * 4、判断当前选择编辑的节点是否为末级业务预警对象。
     * <p>
     * 5、基于当前编辑节点的数据，在对应当前节点下新增预警对象数据。
     */
    private void doExtend() {
        boolean hasPermission = EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.EXTEND,
            Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME);
        if (!hasPermission) {
            showNoPermissionErrorNotification(ResManager.loadKDString("拓展",
                "EarlyWarnDesignerEditPlugin_38", "bos-earlywarn"));
            return;
        }
        // 检查编辑区域的数据
        if (!this.checkEditData()) {
            return;
        }
        // 判断树数据总节点数
        WarnTreeDataNode rootNode = this.treeHolder.getRootTreeNode();
        // Counts every node returned by getAllChildNodes, including those marked deleted, so an
        // extension that was deleted but not yet saved still counts toward the limit of 10.
        if (rootNode.getAllChildNodes().size() >= 10) {
            getView().showTipNotification(
                    ResManager.loadKDString("业务预警对象最多允许扩展10次。", "EarlyWarnDesignerEditPlugin_31", "bos-designer-plugin"));
            return;
        }

        // 新扩展的预警对象编码后缀_extend，检测编码过长的标识
        String newNodeNumber = getModel().getValue(FORM_PARAM_NUMBER) + "_extend";

        // The new node's number is the edited number plus "_extend", which adds 7 bytes, so an
        // edited number over 29 UTF-8 bytes is refused here before any node is created.
        try {
            // 检查编码长度
            if (newNodeNumber.getBytes("utf-8").length > 36) {
                getView().showTipNotification(ResManager.loadKDString(
                        "新扩展的预警对象编码过长，请缩短编码长度，否则将无法保存入库。", "EarlyWarnDesignerEditPlugin_28", "bos-designer-plugin"));
                return;
            }
        } catch (UnsupportedEncodingException e) {
            log.error(e.getMessage(), e);
        }
        // 编辑状态保存为节点
        WarnTreeDataNode currentNode = this.saveCurrent();

        // 业务对象扩展只能扩展一次
        if (!currentNode.isLeaf()) {
            // saveCurrent has already run at this point, so the edit area is cached into the tree
            // even when the extension is refused because the node already has children.
            getView().showTipNotification(
                    ResManager.loadKDString("业务预警对象只能扩展一次。", "EarlyWarnDesignerEditPlugin_20", "bos-designer-plugin"));
            return;
        }

        // 执行树扩展
        WarnTreeDataNode newNode = this.treeHolder.extendNode(currentNode);
        // 编辑界面展示指向新扩展的节点
        this.editHolder.setEditNode(newNode);
        // 刷新编辑UI
        this.getView().updateView();
    }

    private Boolean permissionVerification(String operation) {
        // 当前用户Id
        long userId = Long.parseLong(RequestContext.get().getUserId());

        switch (operation) {
            // 拓展按钮权限控制（拓展【新建预警对象】和【修改】-2个权限）
            case "extend": {
                // 修改权限和新建预警对象
                Boolean hasNewPermission =
                        PermissionServiceHelper.hasNewPermission(userId, "cts", "warn_earlywarn");
                Boolean hasModifyPermission = PermissionServiceHelper.hasSpecificPerm(userId, "cts",
                        "warn_earlywarn", "4715a0df000000ac");
                return hasNewPermission && hasModifyPermission;
            }
            // 删除按钮权限
            case "delete": {
                return PermissionServiceHelper.hasSpecificPerm(userId, "cts", "warn_earlywarn",
                        "4715e1f1000000ac");
            }
            default:
                return false;
        }
    }

    /**
     * 检查编辑区域的数据
     * <p>
     * 1、检查业务预警对象的编码、名称，必填，编码不可重复。<br>
     * 2、检查业务预警对象的数据源、自定义条件表单、插件设置。<br>
     */
    private boolean checkEditData() {
        // 取当前选中节点，正在编辑的节点一定是选中的
        WarnTreeDataNode rootNode = this.treeHolder.getRootTreeNode();
        String currentId = this.treeHolder.getCurrentTreeNodeId();
        // The selected node is taken to be the one being edited, so its stored number is what the
        // edit-area number is compared with.
        WarnTreeDataNode currentNode = rootNode.findById(currentId);

        // 检查基本信息
        String number = this.editHolder.getNumber();
        if (StringUtils.isEmpty(number)) {
            getView().showTipNotification(
                    ResManager.loadKDString("请输入业务预警对象编码。", "EarlyWarnDesignerEditPlugin_21", "bos-designer-plugin"));
            return false;
        }
        // 编码有变化时，检查是否跟树缓存或平台中其他预警对象编码重复
        boolean isNumberConflict = false;
        
        // Only a changed number is checked, first against other nodes in the cached tree and then
        // against stored objects; keeping the node's own number never conflicts.
        if (!number.equals(currentNode.getNumber())) {
            WarnTreeDataNode cacheTmp = rootNode.findByNumber(number);
            if (null != cacheTmp) {
                isNumberConflict = true;
            } else {
                // 检查编码是否跟其他预警对象编码重复
                EarlyWarnMetadata metadata =
                        EarlyWarnMetaServicHelper.loadMetaByNumber(number, false);
                isNumberConflict = metadata != null;
            }
        }
        if (isNumberConflict) {
            getView().showTipNotification(
                    ResManager.loadKDString("该编码已经被其他业务预警对象使用。", "EarlyWarnDesignerEditPlugin_22", "bos-designer-plugin"));
            return false;
        }
        OrmLocaleValue name = this.editHolder.getName();
        // A null name, or one that is empty in the current locale, is refused.
        if (null == name || StringUtils.isEmpty(name.getLocaleValue())) {
            getView().showTipNotification(
                    ResManager.loadKDString("请输入业务预警对象名称。", "EarlyWarnDesignerEditPlugin_23", "bos-designer-plugin"));
            return false;
        }
        // 当前编辑节点还原Metadata，赋值当前节点对象，方便做对数据源多插件的检查
        EarlyWarnMetadata meta = currentNode.deserialize();
        // 更新metadata对象
        this.editHolder.updateMeta(meta);
        // 对当前节点数据做基本检查
        return this.singleMetaCheck(meta);
    }

    /**
     * 保存当前页面编辑区域的数据
     * <p>
     * 1、可修改的节点基于当前编辑区域的数据更新预警对象元数据及节点名称。<br>
     * 2、重新构建当前树节点的设计数据并缓存树。<br>
     * 3、返回更新后的树节点对象。<br>
     */
    private WarnTreeDataNode saveCurrent() {
        // 取当前选中节点，正在编辑的节点一定是选中的
        WarnTreeDataNode rootNode = this.treeHolder.getRootTreeNode();
        String currentId = this.treeHolder.getCurrentTreeNodeId();
        WarnTreeDataNode currentNode = rootNode.findById(currentId);

        // 更新修改标识
        currentNode.setModified(true);

        // 基于已编辑的预警对象元数据对象构建
        EarlyWarnMetadata meta = currentNode.deserialize();
        // 可修改的节点才用编辑区数据更新元数据
        if (currentNode.isCanModify()) {
            // Nodes that cannot be modified keep their stored metadata and ignore edit-area
            // values, yet they are still marked modified and re-serialized below.
            meta = this.editHolder.updateMeta(meta);
            // 更新树节点名称
            currentNode.setName(meta.getName().getLocaleValue());
        }
        // The design JSON is rebuilt with the ISV id of the current environment each time a node
        // is saved.
        String currentIsv = ISVService.getISVInfo().getId();
        // 构建设计器节点数据
        String designJson =
                WarnTreeDataNode.buildDesignJson(new EarlyWarnTemplate(), meta, currentIsv);
        // The cache update that follows writes the whole tree back through the tree holder, not
        // just this node.
        currentNode.setDesignJson(designJson);

        // 缓存返回数据结果
        this.treeHolder.updateTreeDataNodeCache(rootNode);
        // Returns the node from the in-memory tree that was just cached, and doExtend extends this
        // node.
        return currentNode;
    }

    /**
     * 展示当前节点的XML数据
     * <p>
     * 1、取当前节点及其父节点的元数据。<br>
     * 2、以父节点为基础构建差异化数据，生成XML文本信息。<br>
     * 3、弹出窗口展示，不可修改的节点只读展示。
     */
    private void doShowXml() {
        // 当前编辑的节点
        WarnTreeDataNode rootNode = this.treeHolder.getRootTreeNode();
        String currentId = this.treeHolder.getCurrentTreeNodeId();
        // This handler guards against a missing selection before using the node.
        WarnTreeDataNode currentNode = rootNode.findById(currentId);

        // 未选中节点时提示
        if (null == currentNode) {
            getView().showMessage(ResManager.loadKDString("请选择需要查看XML的业务预警对象。",
                "EarlyWarnDesignerEditPlugin_24", BOS_EARLYWARN));
            return;
        }

        // 父节点数据作为差异化对比基础
        WarnTreeDataNode parentNode = rootNode.findById(currentNode.getParentId());
        EarlyWarnTemplate template = new EarlyWarnTemplate();
        // The XML is built from the node's cached design data without calling saveCurrent, so
        // edit-area changes that have not been cached do not appear in it.
        EarlyWarnMetadata currentMeta = currentNode.deserialize();
        // 根节点没有父节点
        EarlyWarnMetadata parentMeta = (parentNode == null) ? null : parentNode.deserialize();
        // Building against the parent's meta yields only this node's differences from it; the root
        // has no parent and gets null as its base.
        String xml = template.buildDiffXml(currentMeta, parentMeta, false);
        // 准备参数
        CloseCallBack callBack = new CloseCallBack(this, "btn_xml");
        // The view is read-only when the node cannot be modified; edited XML returns through
        // closedCallBack under the action id btn_xml.
        FormShowParameter showParam =
                EarlyWarnXmlEditPlugin.show(xml, !currentNode.isCanModify(), callBack);
        // 打开页面
        getView().showForm(showParam);
    }

    /**
     * 页面创建完成处理
     * <p>
     * 1、根据传入的预警对象编码查询对应的业务预警对象数据。<br>
     * 2、初始化业务预警对象设计器树数据。<br>
     * 3、初始化业务预警对象设计器编辑数据。<br>
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 获取打开页面的自定义参数
        FormShowParameter showParams = this.getView().getFormShowParameter();
        // The number arrives from show(), which stores it under this same key.
        String number = (String) showParams.getCustomParam(FORM_PARAM_NUMBER);
        // 查询业务预警对象
        EarlyWarnMetadata rootMeta =
                EarlyWarnMetaServicHelper.loadMetaByNumber(number, false);
        // 以masterId组织树数据
        String masterId = rootMeta == null ? "" : rootMeta.getMasterId();;
        // A number with no stored object yields empty master and current ids for buildTreeNodes.
        String currentId = rootMeta == null ? "" : rootMeta.getId();
        // 树数据管理
        this.treeHolder.buildTreeNodes(masterId, currentId);
        // 编辑数据管理
        WarnTreeDataNode rootNode = this.treeHolder.getRootTreeNode();
        // The current id is re-read from the tree holder because buildTreeNodes sets the
        // selection, which matters when empty ids were passed.
        currentId = this.treeHolder.getCurrentTreeNodeId();
        WarnTreeDataNode currentNode = rootNode.findById(currentId);
        this.editHolder.setEditNode(currentNode);

        // 没有修改权限的控件设置为不可编辑
        boolean hasPermission = EarlyWarnPermission.permissionVerification(
            EarlyWarnPermissionEnum.MODIFY, Long.parseLong(RequestContext.get().getUserId()),
            APPID, ENTITY_NAME);
        if (!hasPermission) {
            // Only the fields in FORM_PARAM_ALL are locked; save, delete and extend still rely on
            // their own permission checks.
            this.getView().setEnable(Boolean.FALSE, FORM_PARAM_ALL);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        Object returnData = e.getReturnData();
        // A child form that closes without returning data, or with no action id, leaves the model
        // unchanged.
        if (StringUtils.isEmpty(actionId) || null == returnData) {
            return;
        }

        if (EarlyWarnDesignerEditHolder.PLUGINS.contains(actionId)) {
            // 将插件设置回写到编辑区
            Map<String, Object> dataMap = (Map<String, Object>) returnData;
            // The plugin form returns a map whose "value" entry is the plugin list; it is turned
            // back into the text stored in the field named by the action id.
            List<Map<String, Object>> plugins = (List<Map<String, Object>>) dataMap.get("value");
            this.getModel().setValue(actionId, IdePluginKit.getJson(plugins));
        } else if ("btn_xml".equals(actionId)) {
            // The XML form returns the edited text as a String.
            this.updateXml((String) returnData);
        }
    }

    /**
     * 将XML修改的内容应用到当前节点
     */
    private void updateXml(String xml) {
        // Empty text changes nothing, and the node keeps its current design data.
        if (StringUtils.isEmpty(xml)) {
            return;
        }

        // 当前编辑的节点
        WarnTreeDataNode rootNode = this.treeHolder.getRootTreeNode();
        String currentId = this.treeHolder.getCurrentTreeNodeId();
        // The node updated is the one selected when the XML form closes. The edit area is refilled
        // from it at the end, so edit-area values that were not cached are replaced by the XML
        // result.
        WarnTreeDataNode currentNode = rootNode.findById(currentId);

        // 父节点数据作为差异化对比基础
        WarnTreeDataNode parentNode = rootNode.findById(currentNode.getParentId());
        // Parsing mirrors doShowXml: the text is a diff against the parent, so the parent's meta
        // serves as the base for rebuilding the full metadata, and null is used for the root.
        EarlyWarnTemplate template = new EarlyWarnTemplate();
        // 根节点没有父节点
        EarlyWarnMetadata parentMeta = (parentNode == null) ? null : parentNode.deserialize();
        // 基于父节点数据解析差异化XML
        EarlyWarnMetadata newMeta = template.getMetadata(xml, parentMeta);
        // 当前数据转设计对象
        DesignEarlyWarnMeta designMeta = currentNode.getDesignMeta();
        // 将新元数据转到当前的设计对象上
        newMeta.convertFromDesignMeta(designMeta);
        // 重新转换为XML信息
        String fullXml = template.buildDiffXml(newMeta, null, false);
        // 将数据更改到dataXml内容
        designMeta.setDataXml(fullXml);
        // The XML is rebuilt with no base, so the stored dataXml holds the full content; the
        // design object is then serialized into the node's design JSON.
        String designJson = SerializationUtils.toJsonString(designMeta);
        currentNode.setDesignJson(designJson);
        // 标记修改
        currentNode.setModified(true);
        // 树数据缓存返回
        this.treeHolder.updateTreeDataNodeCache(rootNode);
        // 更新编辑内容
        this.editHolder.setEditNode(currentNode);
    }

    /**
     * 打开业务预警对象设计器。<br>
     * 
     * @param number 业务预警对象编码
     */
    public static FormShowParameter show(String number) {
        // The designer opens in a new main tab, and afterCreateNewData reads the number back from
        // the custom parameter.
        FormShowParameter params = new FormShowParameter();
        params.setFormId(FORM_NUMBER);
        params.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        params.setCustomParam(FORM_PARAM_NUMBER, number);
        return params;
    }

    /**
     * The message fills its two placeholders with the form caption and the name of the refused
     * operation.
     */
    private void showNoPermissionErrorNotification(String opName) {
        this.getView().showErrorNotification(
            String.format(
                ResManager.loadKDString("您没有“%s”的“%s”操作的功能权限。",
                    "EarlyWarnDesignerEditPlugin_39", "bos-earlywarn"),
                this.getView().getFormShowParameter().getCaption(), opName));
    }
}
