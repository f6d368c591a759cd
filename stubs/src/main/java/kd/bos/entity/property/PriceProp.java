// Stand-in for the platform's price field: a decimal whose precision comes from its currency's price precision.
package kd.bos.entity.property;

public class PriceProp extends AmountProp {

    public PriceProp(String name, String alias) {
        super(name, alias);
    }
}
