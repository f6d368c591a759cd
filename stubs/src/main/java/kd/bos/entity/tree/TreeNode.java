// Stand-in for the platform's tree node: id, parent id, text, data and children, a JSON bean, with the searches
// the plug-ins run over a tree (each of them matches the node it is called on too).
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class TreeNode {
    private String id;
    private String parentid;
    private String text;
    private String type;
    private Object data;
    private boolean isOpened;
    private List<TreeNode> children;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void addChild(TreeNode node) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(node);
    }

    public void addChild(int index, TreeNode node) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(Math.min(index, children.size()), node);
    }

    /** The node with the id, searched to the given depth below this one. */
    public TreeNode getTreeNode(String nodeId, int depth) {
        if (nodeId != null && nodeId.equals(id)) {
            return this;
        }
        if (depth <= 0 || children == null) {
            return null;
        }
        for (TreeNode child : children) {
            TreeNode found = child.getTreeNode(nodeId, depth - 1);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Visits this node and its descendants to the given depth, parents first. */
    public void iterate(int depth, Consumer<TreeNode> visitor) {
        visitor.accept(this);
        if (depth > 0 && children != null) {
            for (TreeNode child : children) {
                child.iterate(depth - 1, visitor);
            }
        }
    }

    /** Adds the nodes whose text contains the text (any case) to the list. */
    public List<TreeNode> getTreeNodeListByText(List<TreeNode> list, String search, int depth) {
        iterate(depth, n -> {
            if (n.text != null && search != null && n.text.toLowerCase().contains(search.toLowerCase())) {
                list.add(n);
            }
        });
        return list;
    }

    /** Adds the nodes whose id contains the text (any case) to the list. */
    public List<TreeNode> getTreeNodeListById(List<TreeNode> list, String search, int depth) {
        iterate(depth, n -> {
            if (n.id != null && search != null && n.id.toLowerCase().contains(search.toLowerCase())) {
                list.add(n);
            }
        });
        return list;
    }

    /** The nodes from this one down to the node with the id (both included); empty when it is not below. */
    public List<TreeNode> getChildPathNodes(String nodeId) {
        List<TreeNode> path = new ArrayList<>();
        if (nodeId != null && nodeId.equals(id)) {
            path.add(this);
            return path;
        }
        if (children != null) {
            for (TreeNode child : children) {
                List<TreeNode> below = child.getChildPathNodes(nodeId);
                if (!below.isEmpty()) {
                    path.add(this);
                    path.addAll(below);
                    return path;
                }
            }
        }
        return path;
    }

    public String toString() {
        return id + "(" + text + ")";
    }
}
