// Stand-in for the platform's tree node click listener.
package kd.bos.form.control.events;

public interface TreeNodeClickListener {

    void treeNodeClick(TreeNodeEvent evt);

    /** A node double-clicked. */
    default void treeNodeDoubleClick(TreeNodeEvent evt) {
    }
}
