// Stand-in for the platform's tab container: activating a tab page is recorded.
package kd.bos.form.container;

import kd.bos.host.HostLog;

public class Tab extends Container {

    public void activeTab(String pageKey) {
        HostLog.record("tab " + getKey() + " activated " + pageKey);
    }
}
