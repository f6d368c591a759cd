// Stand-in for the platform's amount field: a decimal whose precision comes from its currency field.
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {

    public AmountProp(String name, String alias) {
        super(name, alias);
    }
}
