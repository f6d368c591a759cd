// Stand-in for the platform's list view.
package kd.bos.mvc.list;

import kd.bos.form.FormShowParameter;
import kd.bos.host.HostView;

public class ListView extends AbstractListView {

    public ListView(FormShowParameter parameter, HostView parent) {
        super(parameter, parent);
    }
}
