// Stand-in for the platform's sub-entry type: an entry under an entry row.
package kd.bos.entity;

public class SubEntryType extends EntryType {

    public SubEntryType(String name) {
        super(name);
    }
}
