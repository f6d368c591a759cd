// Stand-in for the platform's property of an amount field.
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {

    public AmountProp(String name, String alias) {
        super(name, alias);
    }
}
