// Stand-in for the platform's item-class type field: a combo whose values are the forms an item-class field refers to.
package kd.bos.entity.property;

public class ItemClassTypeProp extends ComboProp {

    public ItemClassTypeProp(String name, String alias) {
        super(name, alias);
    }
}
