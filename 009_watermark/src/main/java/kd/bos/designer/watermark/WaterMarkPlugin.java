/*
 * Runs a settings form for watermarks. It builds a tree of clouds, their apps and each app's form
 * objects. Picking a node loads that node's stored watermark into the model, shows the fields that
 * fit its type and text type, and pushes a preview to a client control. Save replaces the stored
 * row for the node's level and id; delete removes it. Both clear the WaterMarkCache entry for that
 * node. The serialized tree sits in the page cache under TREE_CACHE and every later handler
 * rebuilds it from there, while the "initValueEnd" flag holds back preview refreshes until
 * initValue has filled the model.
 */
package kd.bos.designer.watermark;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.watermark.WaterMark;
import kd.bos.form.watermark.WaterMarkCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

/**
 * Listens for tree node clicks and search enter so it can move the selected watermark target; the
 * other handlers are overrides of the bill plugin base.
 */
public class WaterMarkPlugin extends AbstractBillPlugIn implements TreeNodeClickListener, SearchEnterListener {

    /**
     * These keys name both model properties and fields of the bos_watermark entity, since
     * saveSetting and initValue copy values between the two under the same key.
     */
    private static final String WM_TEXT_TYPE = "texttype";
    private static final String WM_TEXT = "text";
    private static final String WM_PICTURE = "picture";
    private static final String WM_TYPE = "type";
    private static final String WM_LEVEL = "level";
    private static final String WM_OBJECT = "object";
    private static final String WM_OBJECTID = "objectid";
    private static final String WM_FONTSIZE = "fontsize";
    private static final String WM_COLOR = "color";
    private static final String WM_GLOBALALPHA = "globalalpha";

    private static final String TOOLBARAP = "toolbarap";
    private static final String BAR_SAVE = "bar_save";
    private static final String BAR_DELETE = "bar_delete";

    private static final String PICFORM_ID = "ide_pictureselector";
    private static final String KEY_VALUE = "value";
    private static final String KEY_TREE = "paratree";
    private static final String KEY_SEARCH = "searchap";

    private static final String CLOUD = "cloud";
    private static final String APP = "app";
    private static final String BOS_ENTITYOBJECT = "bos_entityobject";
    private static final String BOS_WATERMARK = "bos_watermark";
    private static final String KEY_BIZAPP = "bizappid";
    /**
     * Page cache keys: the serialized tree, plus the last search text, its matches and the index
     * of the next match to show.
     */
    private static final String TREE_CACHE = "treenodecache";
    private static final String KEY_SEARCH_CACHE = "keyCache";
    private static final String SEARCH_RESULT_CAHCE = "resultCache";
    private static final String INDEX_CAHCE = "indexCache";

    private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
    private static final String BOS_WATERMARK_PROJECT = "bos-watermark";

    private static final String MODELTYPE = "modeltype";
    private static final String PRINTMODEL = "PrintModel";
    private static final String BASEDATAFIELD = "basedatafield";

    @Override
    public void registerListener(EventObject e) {
        // 点击事件
        this.addClickListeners(new String[] {WM_PICTURE});
        // Without these two listeners, treeNodeClick and search below would never run.
        TreeView tree = this.getView().getControl(KEY_TREE);
        tree.addTreeNodeClickListener(this);
        // 工具栏事件
        this.addItemClickListeners(new String[] {TOOLBARAP});
        Search search = this.getView().getControl(KEY_SEARCH);
        search.addEnterListener(this);

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Built once per form; each app node costs an extra entity query in addChildrenByApp, so a
        // large app list makes this step slow.
        TreeNode root = buildRootNode();
        TreeView tree = this.getView().getControl(KEY_TREE);
        tree.addNode(root);
        tree.focusNode(root);
        // The root has no parent, so an empty parent id is passed.
        tree.treeNodeClick("", root.getId());
        // Adds a control of type "livepreview" at run time; updateWaterMarkPreview calls its
        // client method by the key "livepreview", so that key must stay in step.
        Container flexPanel = this.getControl("livepreviewpanel");
        List<Map<String, Object>> items = new ArrayList<>();
        Map<String, Object> livepreview = new HashMap<String, Object>();
        livepreview.put("key", "livepreview");
        livepreview.put("id", "livepreview");
        livepreview.put("type", "livepreview");
        items.add(livepreview);
        flexPanel.addControls(items);
        // Later handlers look up nodes only in this cached copy, not in the TreeView, so any
        // change to the tree must also be written back here.
        getPageCache().put(TREE_CACHE, SerializationUtils.toJsonString(root));
        // Loads the setting for the root itself, level "root" with id "rootNode".
        initValue(root);
    }

    @Override
    public void afterBindData(EventObject e) {
        // Returns at once if initValue is still running, because the flag is then "false".
        updateWaterMarkPreview();
    }

    @Override
    public void click(EventObject evt) {
        // Only the picture control is handled; it opens the picture selector as a modal, and its
        // result comes back through closedCallBack with action id WM_PICTURE.
        Control control = (Control)evt.getSource();
        if (WM_PICTURE.equals(control.getKey())) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(PICFORM_ID);
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            CloseCallBack closeCallBack = new CloseCallBack(this, WM_PICTURE);
            parameter.setCloseCallBack(closeCallBack);
            getView().showForm(parameter);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // Save runs at once, while delete first asks for confirmation and only continues in
        // confirmCallBack.
        if (BAR_SAVE.equals(evt.getItemKey())) {
            saveSetting();
        } else if (BAR_DELETE.equals(evt.getItemKey())) {
            String msg = ResManager.loadKDString("删除该配置后，将无法恢复，确定要删除该配置？", "WaterMarkPlugin_2",
                BOS_DESIGNER_PLUGIN, new Object[0]);
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("continue_delete", this);
            this.getView().showConfirm(msg, options, ConfirmTypes.Save, confirmCallBacks);
        }

    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        // The clicked id must exist in the cached tree, since initValue reads the node's data,
        // text and id without a null check.
        String nodeId = (String)evt.getNodeId();
        TreeNode root = SerializationUtils.fromJsonString(getPageCache().get(TREE_CACHE), TreeNode.class);
        TreeNode node = root.getTreeNode(nodeId, 5);
        initValue(node);
    }

    @Override
    public void search(SearchEnterEvent evt) {
        // Pressing enter again with the same text steps through the cached matches. For example,
        // with 3 matches the first press shows match 0 and stores index 1. The next presses show 1
        // (1 % 3) and 2, and the third press stores 3, which equals the size, so "search finished"
        // is shown. A fourth press wraps to match 0 (3 % 3).
        TreeView tree = this.getView().getControl(KEY_TREE);
        TreeNode root = SerializationUtils.fromJsonString(getPageCache().get(TREE_CACHE), TreeNode.class);
        String key = evt.getText();
        String cacheKey = getPageCache().get(KEY_SEARCH_CACHE);
        if (key.equals(cacheKey)) {
            String resultCache = getPageCache().get(SEARCH_RESULT_CAHCE);
            List<TreeNode> nodes = SerializationUtils.fromJsonStringToList(resultCache, TreeNode.class);
            int cachedIndex = Integer.parseInt(getPageCache().get(INDEX_CAHCE));
            int currentIndex = getPageCache().get(INDEX_CAHCE) == null ? 0 : cachedIndex % nodes.size();
            TreeNode tmpNode = nodes.get(currentIndex);
            clickNode(tree, root, tmpNode);
            getPageCache().put(INDEX_CAHCE, String.valueOf(++currentIndex));
            if (currentIndex == nodes.size()) {
                this.getView().showTipNotification(ResManager.loadKDString("已经完成搜索", "WaterMarkPlugin_3",
                    BOS_DESIGNER_PLUGIN, new Object[0]));
            }

        } else {
            // Matches by node text first and falls back to matching by id only when no text
            // matched.
            List<TreeNode> nodes = new ArrayList<>();
            nodes = root.getTreeNodeListByText(nodes, key, 16);
            if (nodes.isEmpty()) {
                nodes = root.getTreeNodeListById(nodes, key, 16);
            }
            // With no match the cache keys are left as they were, so the previous search text and
            // its results stay in place.
            if (nodes.isEmpty()) {
                this.getView().showTipNotification(ResManager.loadKDString("未搜索到相关结果", "WaterMarkPlugin_4",
                    BOS_DESIGNER_PLUGIN, new Object[0]));
            } else {
                clickNode(tree, root, nodes.get(0));
                getPageCache().put(SEARCH_RESULT_CAHCE, SerializationUtils.toJsonString(nodes));
                getPageCache().put(INDEX_CAHCE, String.valueOf(1));
                getPageCache().put(KEY_SEARCH_CACHE, key);
                // A single match is complete at once; pressing enter again on it computes 1 % 1 =
                // 0, shows it again and repeats the tip.
                if (1 == nodes.size()) {
                    this.getView().showTipNotification(ResManager.loadKDString("已经完成搜索", "WaterMarkPlugin_3",
                        BOS_DESIGNER_PLUGIN, new Object[0]));
                }
            }

        }

    }

    /**
     * The click is raised with the node's parent id so the tree reports the same parent and node
     * pair as a real click; the nodes returned for the parent's path are then expanded so the
     * selected node can be seen.
     */
    private void clickNode(TreeView tree, TreeNode root, TreeNode node) {
        tree.focusNode(node);

        tree.treeNodeClick(node.getParentid(), node.getId());
        String id = node.getParentid();
        List<TreeNode> childPathNodes = root.getChildPathNodes(id);
        for (TreeNode pathNode : childPathNodes) {
            tree.expand(pathNode.getId());
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        // Null return data means the selector closed without a choice, and the current picture is
        // kept.
        if (evt.getReturnData() == null) {
            return;
        }
        if (WM_PICTURE.equals(evt.getActionId())) {
            Map<String, Object> value = (Map<String, Object>)evt.getReturnData();
            String picurl = (String)value.get(KEY_VALUE);
            // An empty URL also leaves the current picture in place.
            if (StringUtils.isNotEmpty(picurl)) {
                getModel().setValue(WM_PICTURE, picurl);
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        // Deletion runs only on a Yes result; any other result does nothing.
        if (evt.getResult() == MessageBoxResult.Yes) {
            deleteSetting();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String proName = e.getProperty().getName();
        // Type and text type decide which fields are shown, so either change must lay out the form
        // again.
        if (WM_TYPE.equals(proName) || WM_TEXT_TYPE.equals(proName)) {
            setVisible();
        }
        // Level, object and object id name the target, not how the watermark looks, so they do not
        // refresh the preview. This also skips the three setValue calls at the start of initValue.
        if (WM_OBJECT.equals(proName) || WM_OBJECTID.equals(proName) || WM_LEVEL.equals(proName)) {
            return;
        }
        updateWaterMarkPreview();
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Clears the dirty flag so closing the form is not treated as having unsaved changes;
        // settings are stored only through the save button.
        this.getModel().setDataChanged(false);
    }

    private void saveSetting() {
        String type = (String)this.getModel().getValue(WM_TYPE);
        String level = (String)this.getModel().getValue(WM_LEVEL);
        String objectId = (String)this.getModel().getValue(WM_OBJECTID);
        String textType = (String)this.getModel().getValue(WM_TEXT_TYPE);
        String text = (String)this.getModel().getValue(WM_TEXT);
        String picture = (String)this.getModel().getValue(WM_PICTURE);
        String fontsize = (String)this.getModel().getValue(WM_FONTSIZE);
        String color = (String)this.getModel().getValue(WM_COLOR);
        // The cast unboxes an Integer, so globalalpha must hold a value before saving.
        int globalalpha = (int)this.getModel().getValue(WM_GLOBALALPHA);

        // 清理原有水印设置
        QFilter[] filters =
            new QFilter[] {new QFilter(WM_LEVEL, "=", level), new QFilter(WM_OBJECTID, "=", objectId)};
        // Every existing row for this level and object id is deleted before the new one is
        // written, so a save through this form leaves exactly one row for the pair.
        Map<Object, DynamicObject> oldObjects = BusinessDataServiceHelper.loadFromCache(BOS_WATERMARK, "id", filters);
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(BOS_WATERMARK);
        if (oldObjects != null && oldObjects.size() > 0) {
            Object[] oldIds = oldObjects.keySet().toArray();
            BusinessDataWriter.delete(entityType, oldIds);
        }

        // 创建新的水印设置
        DynamicObject newObject = new DynamicObject(entityType);

        newObject.set(WM_LEVEL, level);
        newObject.set(WM_OBJECTID, objectId);
        newObject.set(WM_TEXT_TYPE, textType);
        newObject.set(WM_TEXT, text);
        newObject.set(WM_PICTURE, picture);
        newObject.set(WM_TYPE, type);
        newObject.set(WM_FONTSIZE, fontsize);
        newObject.set(WM_COLOR, color);
        newObject.set(WM_GLOBALALPHA, globalalpha);
        BusinessDataWriter.save(entityType, new Object[] {newObject});

        WaterMark waterMark = new WaterMark();
        waterMark.setTextType(textType);
        waterMark.setText(text);
        waterMark.setPicture(picture);
        waterMark.setType(type);
        waterMark.setLevel(level);
        waterMark.setObjectId(objectId);
        waterMark.setFontSize(fontsize);
        waterMark.setColor(color);
        waterMark.setGlobalAlpha(globalalpha);

        // The cached watermark for this tenant, account, level and object is dropped so the next
        // read picks up the new row.
        String tenantId = RequestContext.get().getTenantId();
        String accountId = RequestContext.get().getAccountId();
        WaterMarkCache.deleteCache(tenantId, accountId, level, objectId);

        // update interface & setting
        TreeNode root = SerializationUtils.fromJsonString(getPageCache().get(TREE_CACHE), TreeNode.class);
        TreeNode node = root.getTreeNode(objectId, 5);
        initValue(node);
        this.getView().setVisible(true, new String[] {BAR_DELETE});
        this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "WaterMarkPlugin_0",
            BOS_DESIGNER_PLUGIN, new Object[0]), 1000);
    }

    private void deleteSetting() {
        String level = (String)this.getModel().getValue(WM_LEVEL);
        String objectId = (String)this.getModel().getValue(WM_OBJECTID);

        // 清理Entity
        QFilter[] filters =
            new QFilter[] {new QFilter(WM_LEVEL, "=", level), new QFilter(WM_OBJECTID, "=", objectId)};
        // Uses the same level and object id match as saveSetting, so every row for the pair is
        // removed.
        Map<Object, DynamicObject> oldObjects = BusinessDataServiceHelper.loadFromCache(BOS_WATERMARK, "id", filters);
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(BOS_WATERMARK);
        if (oldObjects != null && oldObjects.size() > 0) {
            Object[] oldIds = oldObjects.keySet().toArray();
            BusinessDataWriter.delete(entityType, oldIds);
        }

        // 清理缓存
        String tenantId = RequestContext.get().getTenantId();
        String accountId = RequestContext.get().getAccountId();
        WaterMarkCache.deleteCache(tenantId, accountId, level, objectId);

        // update interface
        TreeNode root = SerializationUtils.fromJsonString(getPageCache().get(TREE_CACHE), TreeNode.class);
        // After the delete no row is found, so initValue clears the type and hides the delete
        // button.
        TreeNode node = root.getTreeNode(objectId, 5);
        initValue(node);

        this.getView().showSuccessNotification(ResManager.loadKDString("删除成功", "WaterMarkPlugin_5",
            BOS_DESIGNER_PLUGIN, new Object[0]), 1000);
    }

    private void initValue(TreeNode node) {
        // Set to "false" so preview refreshes raised by the setValue calls below return early;
        // only the single refresh at the end runs.
        getPageCache().put("initValueEnd", "false");
        // The node's data holds its level ("root", cloud, app or "object"), and for object nodes
        // the id is the form number.
        this.getModel().setValue(WM_LEVEL, node.getData());
        this.getModel().setValue(WM_OBJECT, node.getText());
        this.getModel().setValue(WM_OBJECTID, node.getId());
        QFilter[] filters =
            new QFilter[] {new QFilter(WM_LEVEL, "=", node.getData()),
                new QFilter(WM_OBJECTID, "=", node.getId())};
        DynamicObject object = BusinessDataServiceHelper.loadSingleFromCache(BOS_WATERMARK,
            WM_TEXT_TYPE + "," + WM_TEXT + "," + WM_PICTURE + "," + WM_TYPE + "," + WM_FONTSIZE + "," + WM_COLOR + ","
                + WM_GLOBALALPHA,
            filters);
        // With no row or a blank type, only the type is cleared; text, picture and the other
        // values keep what the last node left, but setVisible then hides them because a null type
        // counts as "0".
        if (object == null || !StringUtils.isNotBlank(object.get("type"))) {
            this.getModel().setValue(WM_TYPE, null);
            this.getView().setVisible(false, new String[] {BAR_DELETE});
        } else {
            this.getModel().setValue(WM_TYPE, object.getString(WM_TYPE));
            this.getModel().setValue(WM_TEXT_TYPE, object.getString(WM_TEXT_TYPE));
            this.getModel().setValue(WM_TEXT, object.getString(WM_TEXT));
            this.getModel().setValue(WM_PICTURE, object.getString(WM_PICTURE));
            // Font size, color and alpha overwrite the model only when the stored value is
            // non-blank or above zero; otherwise the model keeps its current value.
            if (StringUtils.isNotBlank(object.getString(WM_FONTSIZE))) {
                this.getModel().setValue(WM_FONTSIZE, object.getString(WM_FONTSIZE));
            }
            if (StringUtils.isNotBlank(object.getString(WM_COLOR))) {
                this.getModel().setValue(WM_COLOR, object.getString(WM_COLOR));
            }
            if (object.getInt(WM_GLOBALALPHA) > 0) {
                this.getModel().setValue(WM_GLOBALALPHA, object.getInt(WM_GLOBALALPHA));
            }
            this.getView().setVisible(true, new String[] {BAR_DELETE});
        }
        // Visibility is set before the flag goes back to "true", so the final preview sees the
        // finished layout.
        setVisible();
        getPageCache().put("initValueEnd", "true");
        updateWaterMarkPreview();
    }

    private void setVisible() {
        // 重置变量
        String type = (String)this.getModel().getValue(WM_TYPE);
        // Accepts any non-empty substring of "01234", such as "3"; null or "9" becomes "0". Text
        // type falls back to "3" the same way.
        type = (StringUtils.isNotEmpty(type) && "01234".contains(type)) ? type : "0";
        String textType = (String)this.getModel().getValue(WM_TEXT_TYPE);
        textType = (StringUtils.isNotEmpty(textType) && "123".contains(textType)) ? textType : "3";
        // 重置界面
        this.getView().setVisible(false, new String[] {WM_TEXT_TYPE});
        this.getView().setVisible(false, new String[] {WM_TEXT});
        this.getView().setVisible(false, new String[] {WM_PICTURE});
        this.getView().setVisible(false, new String[] {WM_FONTSIZE});
        this.getView().setVisible(false, new String[] {WM_COLOR});
        this.getView().setVisible(true, new String[] {WM_GLOBALALPHA});

        // Type "0" also hides alpha, so no optional field is left visible.
        if ("0".equals(type)) {
            this.getView().setVisible(false, new String[] {WM_GLOBALALPHA});
        }
        if ("1".equals(type)) {
            this.getView().setVisible(true, new String[] {WM_TEXT_TYPE});
            this.getView().setVisible(true, new String[] {WM_FONTSIZE});
            this.getView().setVisible(true, new String[] {WM_COLOR});
            // The free text field appears only when text type is "1"; with the default "3" it
            // stays hidden.
            if ("1".equals(textType)) {
                this.getView().setVisible(true, new String[] {WM_TEXT});
            }

        } else if ("2".equals(type)) {
            this.getView().setVisible(true, new String[] {WM_PICTURE});
        } else if ("34".contains(type)) {
            this.getView().setVisible(true, new String[] {WM_PICTURE});
            this.getView().setVisible(true, new String[] {WM_TEXT_TYPE});
            this.getView().setVisible(true, new String[] {WM_FONTSIZE});
            this.getView().setVisible(true, new String[] {WM_COLOR});
            if ("1".equals(textType)) {
                this.getView().setVisible(true, new String[] {WM_TEXT});
            }
        }
    }

    private TreeNode buildRootNode() {
        TreeNode root = new TreeNode();
        // These values are what initValue stores for the root: level "root" and object id
        // "rootNode".
        root.setId("rootNode");
        // text: 树节点显示
        root.setText(ResManager.loadKDString("全部", "WaterMarkPlugin_1", BOS_DESIGNER_PLUGIN, new Object[0]));
        root.setData("root");
        root.setParentid("");
        root.setIsOpened(true);
        initAllApp2Tree(root);
        return root;
    }

    private void initAllApp2Tree(TreeNode root) {
        // Each element is a group whose first entry is a cloud and whose later entries are that
        // cloud's apps.
        JSONArray array = BizAppServiceHelp.getAllAppInfo();
        String localeId = RequestContext.get().getLang().toString();
        for (Object object : array) {
            JSONArray group = (JSONArray)object;
            TreeNode cn = null;
            int i = 0;
            for (Object item : group) {
                JSONObject obj = (JSONObject)item;
                if (i == 0) {
                    cn = new TreeNode();
                    String nodeID = obj.getString("id");
                    JSONObject name = (JSONObject)obj.get("name");
                    // The name is a JSON object keyed by locale id, and the current request's
                    // language picks the text.
                    cn.setText(name.getString(localeId));
                    // 定义父ID: 设置父ID
                    cn.setParentid(root.getId());
                    cn.setId(nodeID);
                    // 设置云节点的数据类型为 cloud
                    cn.setData(CLOUD);
                } else {
                    // 其后的元素为该云下的应用节点
                    TreeNode node = new TreeNode();
                    String nodeID = obj.getString("id");
                    JSONObject name = (JSONObject)obj.get("name");
                    node.setText(name.getString(localeId));
                    // The first entry of a group always creates the cloud node, so later app
                    // entries find it set.
                    if (cn != null) {
                        node.setParentid(cn.getId());
                        cn.addChild(node);
                    }
                    // 设置应用节点的数据类型
                    node.setId(nodeID);
                    node.setData(APP);
                    // Each app node gets its form objects here, which means one entity query per
                    // app.
                    addChildrenByApp(node);
                }
                ++i;
            }
            root.addChild(cn);
        }
    }

    private void addChildrenByApp(TreeNode node) {
        // 获取该app的所有object节点
        // 1. 基础资料、单据及列表查询对象
        QFilter modelTypeFilter = new QFilter(MODELTYPE, "in", Arrays.asList("BaseFormModel", "BillFormModel", "QueryListModel"));
        // 2. 属于该应用及其关联应用的对象
        QFilter bizAppFilter = new QFilter(KEY_BIZAPP, "in", getAppIdsBy(node.getId()));
        QFilter[] filters = new QFilter[] {modelTypeFilter, bizAppFilter};
        Map<Object, DynamicObject> formCol =
            BusinessDataServiceHelper.loadFromCache(BOS_ENTITYOBJECT, "id,number,name," + BASEDATAFIELD, filters);
        // An app with no matching objects stays a leaf in the tree.
        if (formCol == null || formCol.size() == 0) {
            return;
        }
        for (DynamicObject object : formCol.values()) {
            TreeNode subNode = new TreeNode();
            // Object nodes take the form number as id, so a watermark saved for an object is keyed
            // by that number.
            subNode.setId(object.getString("number"));
            subNode.setText(object.getString("name"));
            subNode.setParentid(node.getId());
            subNode.setData("object");
            node.addChild(subNode);
        }
    }

    private List<String> getAppIdsBy(String appId) {
        DynamicObjectCollection allApps = BizAppServiceHelp.getAllBizApps();
        // The master is the app itself when its type is "0", otherwise its masterid. For example,
        // app B with type "1" and masterid A gives master A, and the result is A plus every app
        // whose masterid is A, B included.
        String masterId = allApps.stream().filter(obj -> StringUtils.equals(appId, obj.getString("id"))).findFirst()
            .map(app -> {
                String tType = app.getString("type");
                if (StringUtils.equals("0", tType)) {
                    return app.getString("id");
                }
                return app.getString("masterid");
            }).orElse("");
        // An unknown app id gives an empty master and an empty list.
        if (StringUtils.isBlank(masterId)) {
            return new ArrayList<>();
        }
        return allApps.stream().filter(obj -> {
            String tId = obj.getString("id");
            String tMasterId = obj.getString("masterid");
            // 主应用本身，以及所有以其为主应用的应用
            return StringUtils.equals(masterId, tId) || StringUtils.equals(masterId, tMasterId);
        }).map(obj -> obj.getString("id")).collect(Collectors.toList());
    }

    private void updateWaterMarkPreview() {
        // A missing flag (before any initValue) does not block the refresh; only the value "false"
        // does.
        boolean updataWaterMark = "false".equals(getPageCache().get("initValueEnd"));
        if (updataWaterMark) {
            return;
        }
        // JS Waterpreview
        WaterMark waterMark = new WaterMark();
        // With no type the WaterMark is sent empty, so the client preview still receives a call.
        if (getModel().getValue(WM_TYPE) != null) {
            waterMark.setType((String)getModel().getValue(WM_TYPE));
            waterMark.setText((String)getModel().getValue(WM_TEXT));
            waterMark.setFontSize((String)getModel().getValue(WM_FONTSIZE));
            // The cast unboxes an Integer, so alpha must hold a value whenever a type is set.
            waterMark.setGlobalAlpha((int)getModel().getValue(WM_GLOBALALPHA));
            waterMark.setColor((String)getModel().getValue(WM_COLOR));
            waterMark.setPicture((String)getModel().getValue(WM_PICTURE));
            waterMark.setTextType((String)getModel().getValue(WM_TEXT_TYPE));

            WaterMarkCache.setWaterMarkText(waterMark);
        }
        IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
        // Calls setWatermarkPreview on the client control added in afterCreateNewData, passing the
        // assembled WaterMark.
        clientViewProxy.invokeControlMethod("livepreview", "setWatermarkPreview", new Object[] {waterMark});
    }

}
