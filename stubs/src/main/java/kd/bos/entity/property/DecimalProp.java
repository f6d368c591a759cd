// Stand-in for the platform's property of a decimal field.
package kd.bos.entity.property;

public class DecimalProp extends FieldProp {

    public DecimalProp(String name, String alias) {
        super(name, java.math.BigDecimal.class, alias, java.math.BigDecimal.ZERO);
    }
}
