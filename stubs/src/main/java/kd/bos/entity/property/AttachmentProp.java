// Stand-in for the platform's attachment field.
package kd.bos.entity.property;

public class AttachmentProp extends TextProp {

    public AttachmentProp(String name, String alias) {
        super(name, alias);
    }
}
