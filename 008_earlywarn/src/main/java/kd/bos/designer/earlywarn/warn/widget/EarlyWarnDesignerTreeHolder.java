/*
 * Keeps the inheritance tree of an early-warning object's levels for the designer, each level
 * being a WarnTreeDataNode with its design JSON. The whole tree is stored as JSON in the page
 * cache and rebuilt on each read, so a change loads the root, edits it, writes it back with
 * updateTreeDataNodeCache and then redraws tree_view. buildTreeNodes fills the cache from the
 * stored levels, and deleteNode and extendNode change it. The focused node's id is kept under a
 * separate cache key.
 */
package kd.bos.designer.earlywarn.warn.widget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.bos.isv.ISVService;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warn.EarlyWarnTemplate;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;

/**
 * 设计器树：预警对象各层级组成的继承树，缓存在页面缓存中，显示在树控件 tree_view
 */
public class EarlyWarnDesignerTreeHolder {

    private static final String TREE_VIEW = "tree_view";
    private static final String CACHE_TREE = "earlyWarnTree";
    private static final String CACHE_CURRENT = "earlyWarnCurrentId";

    private final IFormView view;
    private final IPageCache pageCache;

    public EarlyWarnDesignerTreeHolder(IFormView view, IPageCache pageCache) {
        this.view = view;
        this.pageCache = pageCache;
    }

    /**
     * 由主对象的所有层级构建树，选中 currentId（为空时选中根节点）
     */
    public void buildTreeNodes(String masterId, String currentId) {
        // Levels come parents first, so a node's parent is already in the map when the node is
        // reached.
        List<EarlyWarnMetadata> metas = loadLevels(masterId);
        String isv = ISVService.getISVInfo().getId();
        EarlyWarnTemplate template = new EarlyWarnTemplate();
        Map<String, WarnTreeDataNode> nodes = new HashMap<>();
        WarnTreeDataNode root = new WarnTreeDataNode();
        for (EarlyWarnMetadata meta : metas) {
            WarnTreeDataNode node = new WarnTreeDataNode();
            node.setId(meta.getId());
            node.setParentId(meta.getParentId());
            node.setName(meta.getName().getLocaleValue());
            node.setLeaf(meta.isLeaf());
            // 其他开发商的层级只读
            node.setCanModify(StringKit.isBlank(meta.getIsv()) || isv.equals(meta.getIsv()));
            node.setDesignJson(WarnTreeDataNode.buildDesignJson(template, meta, isv));
            nodes.put(meta.getId(), node);
            WarnTreeDataNode parent = nodes.get(meta.getParentId());
            if (parent != null) {
                parent.getChildren().add(node);
            } else if (root.getId() == null) {
                root = node;
            }
        }
        updateTreeDataNodeCache(root);
        showTree(root);
        // Without a requested id, the root is focused.
        focusNode(StringKit.isBlank(currentId) ? StringKit.toSafeString(root.getId()) : currentId);
    }

    /**
     * 主对象的所有层级，上级在前
     */
    public static List<EarlyWarnMetadata> loadLevels(String masterId) {
        List<EarlyWarnMetadata> metas = EarlyWarnMetaServicHelper.loadMetasByMasterId(masterId);
        // The inherit path is a comma-joined id chain (extendNode appends ',' and the new id), so
        // a shorter path means an upper level: '100' sorts before '100,200'.
        metas.sort((m1, m2) -> Integer.compare(StringKit.toSafeString(m1.getInheritPath()).length(),
                StringKit.toSafeString(m2.getInheritPath()).length()));
        return metas;
    }

    public WarnTreeDataNode getRootTreeNode() {
        String json = pageCache.get(CACHE_TREE);
        // Each call deserializes a fresh copy, so changes to it last only after
        // updateTreeDataNodeCache. With an empty cache an id-less node is returned, which showTree
        // draws as an empty tree.
        return json == null ? new WarnTreeDataNode() : SerializationUtils.fromJsonString(json, WarnTreeDataNode.class);
    }

    public String getCurrentTreeNodeId() {
        return pageCache.get(CACHE_CURRENT);
    }

    public void focusNode(String nodeId) {
        // The id is cached even when no node has it; in that case only the tree control's focus is
        // skipped.
        pageCache.put(CACHE_CURRENT, nodeId);
        WarnTreeDataNode node = getRootTreeNode().findById(nodeId);
        if (node != null) {
            tree().focusNode(new TreeNode(node.getParentId(), node.getId(), node.getName()));
        }
    }

    /**
     * 标记节点及其下级为删除（保存时才删除）；父节点没有其他下级时成为末级
     */
    public void deleteNode(String nodeId) {
        WarnTreeDataNode root = getRootTreeNode();
        WarnTreeDataNode node = root.findById(nodeId);
        // getAllChildNodes includes the node itself, so the node and its whole subtree are
        // flagged.
        node.getAllChildNodes().forEach(n -> n.setDeleted(true));
        WarnTreeDataNode parent = root.findById(node.getParentId());
        // Example: a parent has children A and B, and A is already deleted. Deleting B leaves
        // every child deleted, so the parent turns leaf and is flagged modified.
        if (parent != null && parent.getChildren().stream().allMatch(WarnTreeDataNode::isDeleted)) {
            parent.setLeaf(true);
            parent.setModified(true);
        }
        updateTreeDataNodeCache(root);
        showTree(root);
    }

    /**
     * 在节点下扩展一个新层级：新 id，编码加 _extend，名称加 _扩展，继承路径接上新 id
     */
    public WarnTreeDataNode extendNode(WarnTreeDataNode node) {
        WarnTreeDataNode root = getRootTreeNode();
        // The node is looked up again in the cached tree, so the child is added to that copy
        // rather than to the caller's object.
        WarnTreeDataNode parent = root.findById(node.getId());
        EarlyWarnMetadata meta = parent.deserialize();
        String newId = String.valueOf(DBServiceHelper.genGlobalLongId());
        meta.setId(newId);
        meta.setParentId(parent.getId());
        // E.g. the path '100,200' with new id 300 becomes '100,200,300', which keeps loadLevels
        // ordering parents first.
        meta.setInheritPath(meta.getInheritPath() + "," + newId);
        meta.setNumber(meta.getNumber() + "_extend");
        meta.getName().setLocaleValue(meta.getName().getLocaleValue()
                + ResManager.loadKDString("_扩展", "EarlyWarnDesignerTreeHolder_0", "bos-designer-plugin"));
        String isv = ISVService.getISVInfo().getId();
        // The new level takes the current developer id, whoever owns the parent.
        meta.setIsv(isv);
        WarnTreeDataNode child = new WarnTreeDataNode();
        child.setId(newId);
        child.setParentId(parent.getId());
        child.setName(meta.getName().getLocaleValue());
        child.setNew(true);
        child.setModified(true);
        // Setting the design JSON also derives the child's number from its XML.
        child.setDesignJson(WarnTreeDataNode.buildDesignJson(new EarlyWarnTemplate(), meta, isv));
        // The parent stops being a leaf, so its deserialized metadata reflects the new child.
        parent.setLeaf(false);
        parent.getChildren().add(child);
        updateTreeDataNodeCache(root);
        showTree(root);
        // The focus comes after the cache write, so focusNode can find the new id.
        focusNode(newId);
        return child;
    }

    public void updateTreeDataNodeCache(WarnTreeDataNode root) {
        pageCache.put(CACHE_TREE, SerializationUtils.toJsonString(root));
    }

    private TreeView tree() {
        return view.getControl(TREE_VIEW);
    }

    /**
     * 树控件显示未删除的节点
     */
    private void showTree(WarnTreeDataNode root) {
        TreeView treeView = tree();
        treeView.deleteAllNodes();
        if (root.getId() != null) {
            treeView.addNode(toTreeNode(root));
        }
    }

    private static TreeNode toTreeNode(WarnTreeDataNode node) {
        TreeNode treeNode = new TreeNode(node.getParentId(), node.getId(), node.getName());
        for (WarnTreeDataNode child : node.getChildren()) {
            // Skipping a deleted child also hides everything below it.
            if (!child.isDeleted()) {
                treeNode.addChild(toTreeNode(child));
            }
        }
        return treeNode;
    }
}
