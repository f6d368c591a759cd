// Stand-in for the platform's tree entry type: an entry whose rows have a parent row ("pid").
package kd.bos.entity;

public class TreeEntryType extends EntryType {

    public TreeEntryType(String name) {
        super(name);
    }
}
