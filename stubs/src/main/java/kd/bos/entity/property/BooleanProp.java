// Stand-in for the platform's check-box field property.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {

    public BooleanProp(String name, String alias) {
        super(name, Boolean.class, alias, Boolean.FALSE);
    }

    public Object getDefValue() {
        return getDefaultValue();
    }
}
