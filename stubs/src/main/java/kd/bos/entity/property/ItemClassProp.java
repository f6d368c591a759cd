// Stand-in for the platform's material-class field.
package kd.bos.entity.property;

public class ItemClassProp extends BasedataProp {

    public ItemClassProp(String name, String alias, String refEntity) {
        super(name, alias, refEntity);
    }

    private String typePropName;

    /** The field holding the form the item's value refers to. */
    public String getTypePropName() {
        return typePropName;
    }

    public void setTypePropName(String typePropName) {
        this.typePropName = typePropName;
    }
}
