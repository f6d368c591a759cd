// Stand-in for the platform's primary-key field; a reference id is the key a row keeps of its parent.
package kd.bos.entity.property;

public class PKFieldProp extends LongProp {

    public PKFieldProp(String name, String alias) {
        super(name, alias);
    }

    /** Tells the key's empty value (0) from a stored row's key. */
    public kd.bos.entity.ValueComparator getValueComparator() {
        return new kd.bos.entity.ValueComparator();
    }

    public boolean isRefId() {
        return false;
    }
}
