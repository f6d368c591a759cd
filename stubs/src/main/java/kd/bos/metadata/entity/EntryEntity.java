// Stand-in for the platform's design metadata of an entry: its rows' sequence column.
package kd.bos.metadata.entity;

public class EntryEntity extends Entity<Object, Object> {
    private String seqFieldName;

    public String getSeqFieldName() {
        return seqFieldName;
    }

    public void setSeqFieldName(String seqFieldName) {
        this.seqFieldName = seqFieldName;
    }
}
