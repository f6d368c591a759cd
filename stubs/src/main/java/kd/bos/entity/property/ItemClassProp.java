// Stand-in for the platform's material-class field.
package kd.bos.entity.property;

public class ItemClassProp extends BasedataProp {

    public ItemClassProp(String name, String alias, String refEntity) {
        super(name, alias, refEntity);
    }

    /** The field that holds the item's type. */
    public String getTypePropName() {
        return typePropName;
    }

    public void setTypePropName(String typePropName) {
        this.typePropName = typePropName;
    }

    private String typePropName;
}
