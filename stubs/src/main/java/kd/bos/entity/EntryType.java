// Stand-in for the platform's entry type: the row type of a bill's entry.
package kd.bos.entity;

public class EntryType extends EntityType {
    private String displayName;

    public EntryType(String name) {
        super(name);
    }

    public String getDisplayName() {
        return displayName == null ? getName() : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
