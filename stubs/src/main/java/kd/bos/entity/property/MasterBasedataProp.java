// Stand-in for the platform's master-data reference of a base-data row.
package kd.bos.entity.property;

public class MasterBasedataProp extends BasedataProp {

    public MasterBasedataProp(String name, String alias, String refEntity) {
        super(name, alias, refEntity);
    }
}
