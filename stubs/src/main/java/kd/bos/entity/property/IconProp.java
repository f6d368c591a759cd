// Stand-in for the platform's icon field.
package kd.bos.entity.property;

public class IconProp extends TextProp {

    public IconProp(String name, String alias) {
        super(name, alias);
    }
}
