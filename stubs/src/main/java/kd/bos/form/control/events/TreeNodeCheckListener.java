// Stand-in for the platform's tree node check listener.
package kd.bos.form.control.events;

public interface TreeNodeCheckListener {

    void treeNodeCheck(TreeNodeCheckEvent e);
}
