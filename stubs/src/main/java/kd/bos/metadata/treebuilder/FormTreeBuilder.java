// Stand-in for the platform's builder of an entity's property tree: under the entity, its head (id "billhead")
// with its fields, then each entry (id its name) with its fields ("entry.field" with the prefix option).
package kd.bos.metadata.treebuilder;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;

public class FormTreeBuilder {

    private FormTreeBuilder() {
    }

    public static TreeNode buildDynamicPropertyTree(MainEntityType type, PropTreeBuildOption option) {
        TreeNode root = new TreeNode("", "root", type.getDisplayName().getLocaleValue());
        TreeNode head = new TreeNode("root", "billhead", type.getDisplayName().getLocaleValue());
        root.addChild(head);
        addFields(head, type, null, option);
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof ICollectionProperty) {
                DynamicObjectType entry = (DynamicObjectType) ((ICollectionProperty) p).getItemType();
                TreeNode node = new TreeNode("root", p.getName(), entry.getDisplayName().getLocaleValue());
                root.addChild(node);
                addFields(node, entry, option.isIncludeEntryEntityAsKeyPrefix() ? p.getName() : null, option);
            }
        }
        return root;
    }

    private static void addFields(TreeNode parent, DynamicObjectType type, String prefix, PropTreeBuildOption option) {
        for (IDataEntityProperty p : type.getProperties()) {
            boolean pk = p == type.getPrimaryKey();
            if (p instanceof ICollectionProperty || (pk && !option.isIncludePKField()) || (!pk && !option.matches(p))) {
                continue;
            }
            String id = prefix == null ? p.getName() : prefix + "." + p.getName();
            parent.addChild(new TreeNode(parent.getId(), id, p.getDisplayName().getLocaleValue()));
        }
    }
}
