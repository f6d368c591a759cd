// Stand-in for the platform's base-data entity type: number and name fields, no master data, no flex property.
package kd.bos.entity;

public class BasedataEntityType extends BillEntityType {

    public BasedataEntityType(String name) {
        super(name);
    }

    public String getNumberProperty() {
        return getProperty("number") != null ? "number" : null;
    }

    public String getNameProperty() {
        return getProperty("name") != null ? "name" : null;
    }

    /** 0: the row keeps its own number and name (2 would read them from a master row). */
    public int getMasteridType() {
        return 0;
    }

    public String getMasteridPropName() {
        return null;
    }

    public String getFlexProperty() {
        return null;
    }

    public String getExtendName() {
        return null;
    }
}
