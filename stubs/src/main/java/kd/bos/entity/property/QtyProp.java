// Stand-in for the platform's quantity field: a decimal whose precision comes from its unit field.
package kd.bos.entity.property;

public class QtyProp extends DecimalProp {

    public QtyProp(String name, String alias) {
        super(name, alias);
    }
}
