// Stand-in for the platform's tree list model: the tree's root and the node the list shows.
package kd.bos.list;

import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {

    TreeNode getRoot();

    Object getCurrentNodeId();

    void setCurrentNodeId(Object nodeId);

    void setRoot(TreeNode root);
}
