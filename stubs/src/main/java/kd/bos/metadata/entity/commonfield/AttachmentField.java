// Stand-in for the platform's attachment-field metadata.
package kd.bos.metadata.entity.commonfield;

public class AttachmentField {
}
