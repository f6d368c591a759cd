// Stand-in for the platform's list view plug-in proxy.
package kd.bos.list.plugin;

import kd.bos.form.events.BeforeQueryOfExportEvent;

public class ListViewPluginProxy extends AbstractListViewPluginProxy {

    public void fireBeforeQueryOfExport(BeforeQueryOfExportEvent e) {
    }
}
