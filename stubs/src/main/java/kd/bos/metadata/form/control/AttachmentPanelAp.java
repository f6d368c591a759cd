// Stand-in for the platform's attachment-panel metadata.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class AttachmentPanelAp extends ControlAp<AttachmentPanelAp> {
}
