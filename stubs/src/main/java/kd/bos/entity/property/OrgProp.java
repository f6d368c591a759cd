// Stand-in for the platform's organisation field property.
package kd.bos.entity.property;

public class OrgProp extends BasedataProp {

    public OrgProp(String name, String alias, String refEntity) {
        super(name, alias, refEntity);
    }
}
