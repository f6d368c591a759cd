// Stand-in for the platform's property of a multi-language text field: its texts are rows of the entity table's
// "_L" table (fpkid, fid, flocaleid, one column per such field), read and written with the row.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

public class MuliLangTextProp extends FieldProp {

    public MuliLangTextProp() {
        this(null, null);
    }

    public MuliLangTextProp(String name, String alias) {
        super(name, LocaleString.class, alias, null);
    }
}
