// Stand-in for the platform's design metadata of an entry inside an entry.
package kd.bos.metadata.entity;

public class SubEntryEntity extends EntryEntity {
}
