// Stand-in for the platform's flex entity type: the dimensions of a flex field, one property each.
package kd.bos.entity;

public class FlexEntityType extends MainEntityType {

    public FlexEntityType(String name) {
        super(name);
    }
}
