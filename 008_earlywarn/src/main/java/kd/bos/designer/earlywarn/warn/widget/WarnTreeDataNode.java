/*
 * One level of the designer tree, serialized with the whole tree into the page cache. It keeps the
 * level's design JSON (its place in the inheritance chain plus its XML), a number derived from
 * that XML, and new, modified, deleted, leaf and editable flags. deserialize turns the JSON back
 * into metadata, and the find methods search the node and its subtree.
 */
package kd.bos.designer.earlywarn.warn.widget;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.metadata.earlywarn.warn.DesignEarlyWarnMeta;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warn.EarlyWarnTemplate;

/**
 * 设计器树上的一个预警对象层级，缓存该层级的设计数据（designJson）及新建、修改、删除标记
 */
public class WarnTreeDataNode {

    private String id;
    /**
     * Kept non-null: the setter maps null to an empty string.
     */
    private String parentId = "";
    private String number;
    private String name;
    private boolean leaf = true;
    private boolean isNew;
    private boolean deleted;
    private boolean modified;
    private boolean canModify = true;
    private String designJson;
    private List<WarnTreeDataNode> children = new ArrayList<>();

    /**
     * 构建层级的设计数据：层级在树中的位置及其完整的 XML
     */
    public static String buildDesignJson(EarlyWarnTemplate template, EarlyWarnMetadata meta, String isvId) {
        DesignEarlyWarnMeta design = new DesignEarlyWarnMeta();
        design.setId(meta.getId());
        design.setMasterId(meta.getMasterId());
        design.setParentId(meta.getParentId());
        design.setInheritPath(meta.getInheritPath());
        design.setBizappId(meta.getBizappId());
        // When the metadata has no developer id, the given one is used.
        design.setIsv(meta.getIsv() == null ? isvId : meta.getIsv());
        design.setDataXml(template.buildDiffXml(meta, null, false));
        return SerializationUtils.toJsonString(design);
    }

    /**
     * Excluded from fastjson serialization, so the derived object is not written next to
     * designJson.
     */
    @JSONField(serialize = false)
    public DesignEarlyWarnMeta getDesignMeta() {
        return SerializationUtils.fromJsonString(designJson, DesignEarlyWarnMeta.class);
    }

    /**
     * 由设计数据还原预警对象元数据
     */
    public EarlyWarnMetadata deserialize() {
        DesignEarlyWarnMeta design = getDesignMeta();
        // Parses the XML, then applies id, parent and path from the design data, then the node's
        // own leaf flag, which deleteNode and extendNode may have changed since the JSON was
        // built.
        EarlyWarnMetadata meta = new EarlyWarnTemplate().getMetadata(design.getDataXml(), null);
        meta.convertFromDesignMeta(design);
        meta.setLeaf(leaf);
        return meta;
    }

    public WarnTreeDataNode findById(String nodeId) {
        for (WarnTreeDataNode node : getAllChildNodes()) {
            // Pre-order search that includes deleted nodes; the first match wins, so with
            // duplicate ids the upper node is returned.
            if (node.id != null && node.id.equals(nodeId)) {
                return node;
            }
        }
        return null;
    }

    /**
     * 未删除的节点中编码相同的节点
     */
    public WarnTreeDataNode findByNumber(String nodeNumber) {
        for (WarnTreeDataNode node : getAllChildNodes()) {
            // Unlike findById, this skips deleted nodes, so a number held only by deleted levels
            // gives null.
            if (!node.deleted && node.number != null && node.number.equals(nodeNumber)) {
                return node;
            }
        }
        return null;
    }

    /**
     * 本节点及其下所有节点（含已标记删除的），父节点在前
     */
    @JSONField(serialize = false)
    public List<WarnTreeDataNode> getAllChildNodes() {
        // A new list is built on each call, so adding to it leaves the tree unchanged, though the
        // nodes in it are the tree's own.
        List<WarnTreeDataNode> nodes = new ArrayList<>();
        nodes.add(this);
        for (WarnTreeDataNode child : children) {
            nodes.addAll(child.getAllChildNodes());
        }
        return nodes;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId == null ? "" : parentId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isCanModify() {
        return canModify;
    }

    public void setCanModify(boolean canModify) {
        this.canModify = canModify;
    }

    public String getDesignJson() {
        return designJson;
    }

    /**
     * 设计数据变化时，节点编码随之更新
     */
    public void setDesignJson(String designJson) {
        this.designJson = designJson;
        if (designJson != null) {
            // The number is parsed again from the XML on each call, e.g. after extendNode it ends
            // in _extend; a value from setNumber is overwritten by the next setDesignJson.
            this.number = new EarlyWarnTemplate().getMetadata(getDesignMeta().getDataXml(), null).getNumber();
        }
    }

    public List<WarnTreeDataNode> getChildren() {
        return children;
    }

    public void setChildren(List<WarnTreeDataNode> children) {
        this.children = children;
    }
}
