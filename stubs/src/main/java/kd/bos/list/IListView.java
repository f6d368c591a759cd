// Stand-in for the platform's list view interface: the list model, the selected rows of the form's bill list, and its reload.
package kd.bos.list;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    ListSelectedRowCollection getSelectedRows();

    void clearSelection();

    void refresh();

    IListModel getListModel();

    String getBillFormId();

    /** The client is asked for the grid's current state (page, columns) before a print. */
    default void requestGridInfo() {
    }
}
