// Stand-in for the platform's tree entry grid: an entry grid whose rows fold under their parent rows.
package kd.bos.form.control;

import kd.bos.host.HostLog;

public class TreeEntryGrid extends EntryGrid {

    public void setCollapse(boolean collapse) {
        HostLog.record("tree grid " + getKey() + (collapse ? " collapsed" : " expanded"));
    }
}
