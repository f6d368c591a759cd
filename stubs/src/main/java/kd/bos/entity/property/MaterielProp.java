// Stand-in for the platform's material field.
package kd.bos.entity.property;

public class MaterielProp extends BasedataProp {

    public MaterielProp(String name, String alias, String refEntity) {
        super(name, alias, refEntity);
    }
}
