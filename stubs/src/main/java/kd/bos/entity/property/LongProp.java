// Stand-in for the platform's long-integer field.
package kd.bos.entity.property;

public class LongProp extends FieldProp {

    public LongProp(String name, String alias) {
        super(name, Long.class, alias, 0L);
    }
}
