// Stand-in for the platform's split panel: folding and unfolding is recorded.
package kd.bos.form.control;

import kd.bos.host.HostLog;

public class SplitContainer extends Control {

    public void changeFlexStatus(SplitDirection direction, boolean expand) {
        HostLog.record("split " + getKey() + " " + direction + (expand ? " expanded" : " folded"));
    }
}
