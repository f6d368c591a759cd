// Stand-in for the platform's attachment-count field.
package kd.bos.entity.property;

public class AttachmentCountProp extends FieldProp {

    public AttachmentCountProp(String name, String alias) {
        super(name, Integer.class, alias, 0);
    }
}
