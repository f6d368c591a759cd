// Stand-in for the platform's text field property.
package kd.bos.entity.property;

public class TextProp extends FieldProp {

    public TextProp(String name, String alias) {
        super(name, String.class, alias, "");
    }
}
