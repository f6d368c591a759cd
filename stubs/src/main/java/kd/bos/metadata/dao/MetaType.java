// Stand-in for the platform's kinds of metadata.
package kd.bos.metadata.dao;

public enum MetaType {
    Form(0), Entity(1);

    private final int value;

    MetaType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
