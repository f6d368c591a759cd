// Stand-in for the platform's currency field: a reference to a currency row (number, sign, precisions).
package kd.bos.entity.property;

public class CurrencyProp extends BasedataProp {

    public CurrencyProp(String name, String alias, String refEntity) {
        super(name, alias, refEntity);
    }
}
