// Stand-in for the platform's main-organisation field of a bill.
package kd.bos.entity.property;

public class MainOrgProp extends OrgProp {

    public MainOrgProp(String name, String alias, String refEntity) {
        super(name, alias, refEntity);
    }
}
