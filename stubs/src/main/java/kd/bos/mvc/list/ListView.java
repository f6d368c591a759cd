// Stand-in for the platform's list view class; the host's form view (kd.bos.host.HostView) is one.
package kd.bos.mvc.list;

import kd.bos.list.IListView;

public abstract class ListView implements IListView {
}
