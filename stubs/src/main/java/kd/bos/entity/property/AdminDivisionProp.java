// Stand-in for the platform's administrative-division field.
package kd.bos.entity.property;

public class AdminDivisionProp extends TextProp {

    public AdminDivisionProp(String name, String alias) {
        super(name, alias);
    }
}
