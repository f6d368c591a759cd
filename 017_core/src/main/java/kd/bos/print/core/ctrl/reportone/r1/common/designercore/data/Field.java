package kd.bos.print.core.ctrl.reportone.r1.common.designercore.data;

import java.util.Objects;

/**
 * A field of a designed data source, by name (and the data source it belongs to, when known).
 */
public class Field {
    private final String name;
    private final String dataSource;

    private Field(String name, String dataSource) {
        this.name = name;
        this.dataSource = dataSource;
    }

    public static Field valueOf(String name, String dataSource) {
        return name == null ? null : new Field(name, dataSource);
    }

    public static boolean equals(Field a, Field b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The text a designer shows for the field.
     */
    public String toDrawString() {
        return toString();
    }

    public String getName() {
        return name;
    }

    public String getDataSource() {
        return dataSource;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Field)) {
            return false;
        }
        Field f = (Field) obj;
        return Objects.equals(name, f.name) && Objects.equals(dataSource, f.dataSource);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, dataSource);
    }

    @Override
    public String toString() {
        return name;
    }
}
