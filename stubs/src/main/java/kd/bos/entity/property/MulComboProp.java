// Stand-in for the platform's multi-select combo field: the stored value lists item values, comma-separated.
package kd.bos.entity.property;

public class MulComboProp extends ComboProp {

    public MulComboProp(String name, String alias) {
        super(name, alias);
    }
}
