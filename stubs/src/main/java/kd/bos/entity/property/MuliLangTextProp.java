// Stand-in for the platform's multi-language text field.
package kd.bos.entity.property;

public class MuliLangTextProp extends TextProp {

    public MuliLangTextProp(String name, String alias) {
        super(name, alias);
    }
}
