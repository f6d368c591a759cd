// Stand-in for the platform's integer field.
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {

    public IntegerProp(String name, String alias) {
        super(name, Integer.class, alias, 0);
    }
}
