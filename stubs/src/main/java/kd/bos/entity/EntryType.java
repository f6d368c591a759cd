// Stand-in for the platform's entry type: the row type of a bill's entry.
package kd.bos.entity;

public class EntryType extends EntityType {
    private String displayName;

    public EntryType(String name) {
        super(name);
    }

    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return new kd.bos.dataentity.entity.LocaleString(displayName == null ? getName() : displayName);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
