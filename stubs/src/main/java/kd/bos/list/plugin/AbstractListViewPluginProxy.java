// Stand-in for the platform's list plug-in proxy: raises export events on the list's plug-ins. No list plug-in of
// the project listens to these events, so they pass through unchanged.
package kd.bos.list.plugin;

import kd.bos.entity.plugin.args.SensitiveArgs;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.plugin.FormViewPluginProxy;

public class AbstractListViewPluginProxy extends FormViewPluginProxy {

    public void fireBeforeExportFile(ExportFileEvent e) {
    }

    public void fireAfterExportFile(ExportFileEvent e) {
    }

    public void fireBeforeDesensitive(SensitiveArgs args) {
    }

    public void fireAfterQueryOfExport(AfterQueryOfExportEvent e) {
    }
}
