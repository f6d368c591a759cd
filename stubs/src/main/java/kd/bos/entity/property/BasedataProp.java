// Stand-in for the platform's base-data field property: a reference to another entity's row.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;

public class BasedataProp extends DynamicComplexProperty {
    private boolean mustInput;
    private LocaleString displayName;

    public BasedataProp(String name, String alias, String refEntity) {
        super(name, alias, refEntity);
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public LocaleString getDisplayName() {
        return displayName == null ? new LocaleString(getName()) : displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    /** The referenced entity's type. */
    public kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getDynamicComplexPropertyType() {
        return kd.bos.host.Meta.type(getRefEntity());
    }

    private boolean strict;

    /** A reference whose row is missing reads as null (metadata flag "strict"), else as a row with only its key. */
    public boolean isStrict() {
        return strict;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }
}
