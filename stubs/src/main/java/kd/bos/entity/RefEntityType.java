// Stand-in for the platform's reference entity type (a referenced row read through a few fields).
package kd.bos.entity;

public class RefEntityType extends EntityType {

    public RefEntityType(String name) {
        super(name);
    }

    public String getNameProperty() {
        return "name";
    }
}
