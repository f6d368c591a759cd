// Stand-in for the platform's tree list view: the tree beside a list.
package kd.bos.list;

import kd.bos.form.control.TreeView;

public interface ITreeListView {

    /** Reloads the list. */
    void refresh();

    /** Focuses the tree's root; the list then shows the root's rows. */
    void focusRootNode();

    TreeView getTreeView();
}
