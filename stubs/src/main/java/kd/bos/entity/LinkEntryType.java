// Stand-in for the platform's link entry type (the rows that record a bill's source bills).
package kd.bos.entity;

public class LinkEntryType extends EntryType {

    public LinkEntryType(String name) {
        super(name);
    }
}
