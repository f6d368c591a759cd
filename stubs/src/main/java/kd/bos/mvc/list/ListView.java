// Stand-in for the platform's list view: the rows the user selected in its bill list. The host's views
// (kd.bos.host.HostView) are list views too.
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface ListView extends IFormView {

    ListSelectedRowCollection getSelectedRows();
}
