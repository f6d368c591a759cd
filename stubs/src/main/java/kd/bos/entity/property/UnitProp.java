// Stand-in for the platform's measure-unit field: a reference to a unit row (its precision).
package kd.bos.entity.property;

public class UnitProp extends BasedataProp {

    public UnitProp(String name, String alias, String refEntity) {
        super(name, alias, refEntity);
    }
}
