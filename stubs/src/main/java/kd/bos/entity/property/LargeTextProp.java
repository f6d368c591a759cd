// Stand-in for the platform's large-text field (its full text kept in a companion "<name>_tag" field).
package kd.bos.entity.property;

public class LargeTextProp extends TextProp {

    public LargeTextProp(String name, String alias) {
        super(name, alias);
    }
}
