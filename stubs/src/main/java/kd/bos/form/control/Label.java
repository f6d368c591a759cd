// Stand-in for the platform's label: the text set is recorded.
package kd.bos.form.control;

import kd.bos.host.HostLog;

public class Label extends Control {
    private String text;

    public void setText(String text) {
        this.text = text;
        HostLog.record("label " + getKey() + " = " + text);
    }

    public String getText() {
        return text;
    }
}
