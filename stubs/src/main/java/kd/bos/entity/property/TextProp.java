// Stand-in for the platform's text field property.
package kd.bos.entity.property;

public class TextProp extends FieldProp {

    /** A text property outside any entity (a value read from elsewhere that prints as text). */
    public TextProp() {
        this(null, null);
    }

    public TextProp(String name, String alias) {
        super(name, String.class, alias, "");
    }
}
