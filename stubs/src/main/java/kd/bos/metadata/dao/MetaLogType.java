// Stand-in for the platform's kinds of metadata log entries.
package kd.bos.metadata.dao;

public enum MetaLogType {
    PageSave(1), PageImport(2), PageDelete(3);

    private final int value;

    MetaLogType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
