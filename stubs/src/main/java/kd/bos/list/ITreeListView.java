// Stand-in for the platform's tree list view: the tree and its list.
package kd.bos.list;

import kd.bos.form.control.TreeView;

public interface ITreeListView {

    void refresh();

    void focusRootNode();

    TreeView getTreeView();
}
