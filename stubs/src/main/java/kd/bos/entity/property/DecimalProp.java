// Stand-in for the platform's decimal field property: an amount with the field that holds its
// currency.
package kd.bos.entity.property;

public class DecimalProp extends FieldProp {
    private String controlPropName;

    public DecimalProp(String name, String alias) {
        super(name, java.math.BigDecimal.class, alias, null);
    }

    public String getControlPropName() {
        return controlPropName;
    }

    public void setControlPropName(String controlPropName) {
        this.controlPropName = controlPropName;
    }
}
