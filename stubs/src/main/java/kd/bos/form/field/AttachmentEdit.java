// Stand-in for the platform's attachment field editor: the field a user uploads files into; the uploaded list
// posts back to the plug-ins before the field takes it.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class AttachmentEdit extends Control {
}
