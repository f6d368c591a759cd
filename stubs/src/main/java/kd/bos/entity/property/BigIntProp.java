// Stand-in for the platform's big-integer field: a decimal of scale 0.
package kd.bos.entity.property;

public class BigIntProp extends DecimalProp {

    public BigIntProp(String name, String alias) {
        super(name, alias);
        setScale(0);
    }
}
