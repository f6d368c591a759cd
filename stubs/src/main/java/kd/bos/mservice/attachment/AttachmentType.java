// Stand-in for the platform's attachment kinds: an attachment panel or an attachment field.
package kd.bos.mservice.attachment;

public enum AttachmentType {
    attachmentpanel("attachmentpanel"), attachmentfield("attachmentfield");

    private final String value;

    AttachmentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static AttachmentType getTypeByValue(String value) {
        for (AttachmentType t : values()) {
            if (t.value.equalsIgnoreCase(value)) {
                return t;
            }
        }
        return null;
    }
}
