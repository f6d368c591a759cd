/*
 * A dialog for editing an early-warning message template whose field references are written as
 * {key}. show passes the current message and the field tree as JSON custom parameters, and the
 * tree is parsed again from that JSON whenever it is needed. Clicking a tree node appends its
 * reference to the content. OK checks every reference against the tree before returning the
 * content to the caller.
 */
package kd.bos.designer.earlywarn.schedule;

import java.util.EventObject;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.earlywarn.kit.AbstractDialogPlugin;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

/**
 * 预警消息编辑窗口：点击字段树的字段在内容末尾插入 {字段}，确定时校验所引用的字段并返回内容
 */
public class WSMessageEditPlugin extends AbstractDialogPlugin implements TreeNodeClickListener {

    private static final String FORM_NUMBER = "bos_warnschedule_msgedit";
    private static final String PARAM_MESSAGE = "message";
    private static final String PARAM_TREE = "fieldTree";
    private static final String CONTENT = "content";
    private static final String FIELD_TREE = "fieldtree";
    /**
     * Captures the key between braces, made of word characters and dots; for example,
     * {bill.amount} gives bill.amount.
     */
    private static final Pattern FIELD = Pattern.compile("\\{([\\w.]+)}");

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this listener, node clicks would not reach treeNodeClick.
        getView().<TreeView>getControl(FIELD_TREE).addTreeNodeClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Starts from the message passed in by show.
        getModel().setValue(CONTENT, getView().getFormShowParameter().getCustomParam(PARAM_MESSAGE));
        TreeNode root = fieldTree();
        if (root != null) {
            // Without a tree JSON, the tree control stays empty.
            getView().<TreeView>getControl(FIELD_TREE).addNode(root);
        }
    }

    private TreeNode fieldTree() {
        String json = getView().getFormShowParameter().getCustomParam(PARAM_TREE);
        return StringKit.isBlank(json) ? null : SerializationUtils.fromJsonString(json, TreeNode.class);
    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        TreeNode root = fieldTree();
        // Node ids not found under the root are ignored, like the root itself.
        String nodeId = StringKit.toSafeString(e.getNodeId());
        // 根节点是数据源本身，不是字段
        if (root == null || nodeId.equals(root.getId()) || root.getTreeNode(nodeId, 16) == null) {
            return;
        }
        // For example, content "Due: " and node billno give "Due: {billno}".
        getModel().setValue(CONTENT, StringKit.toSafeString(getModel().getValue(CONTENT)) + "{" + nodeId + "}");
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        String content = StringKit.toSafeString(getModel().getValue(CONTENT));
        TreeNode root = fieldTree();
        Matcher m = FIELD.matcher(content);
        // Each reference is checked in turn; the first one that is the root or is not in the tree
        // shows a tip and keeps the dialog open. Without a tree any reference fails, while text
        // with no reference is accepted.
        while (m.find()) {
            if (root == null || m.group(1).equals(root.getId()) || root.getTreeNode(m.group(1), 16) == null) {
                getView().showTipNotification(ResManager.loadKDString("消息内容引用了不存在的字段：", "WSMessageEditPlugin_0", BOS_EARLYWARN)
                        + m.group(1));
                return;
            }
        }
        getView().returnDataToParent(content);
        getView().close();
    }

    public static FormShowParameter show(String message, TreeNode fieldTree, CloseCallBack callBack) {
        FormShowParameter param = showParameter(FORM_NUMBER, callBack);
        param.setCustomParam(PARAM_MESSAGE, message);
        // A null tree is passed as null, which fieldTree reads as having no tree.
        param.setCustomParam(PARAM_TREE, fieldTree == null ? null : SerializationUtils.toJsonString(fieldTree));
        return param;
    }
}
