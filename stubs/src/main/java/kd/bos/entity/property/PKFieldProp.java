// Stand-in for the platform's primary-key field; a reference id is the key a row keeps of its parent.
package kd.bos.entity.property;

public class PKFieldProp extends LongProp {

    public PKFieldProp(String name, String alias) {
        super(name, alias);
    }

    public boolean isRefId() {
        return false;
    }
}
