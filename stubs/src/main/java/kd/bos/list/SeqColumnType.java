// Stand-in for the platform's sequence-column kinds.
package kd.bos.list;

public enum SeqColumnType {
    NotSeq, EntitySeq, EntryEntitySeq
}
