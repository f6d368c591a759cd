// Stand-in for the platform's property of a price field.
package kd.bos.entity.property;

public class PriceProp extends DecimalProp {

    public PriceProp(String name, String alias) {
        super(name, alias);
    }
}
