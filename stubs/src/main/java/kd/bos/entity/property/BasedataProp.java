// Stand-in for the platform's base-data field property: a reference to another entity's row.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;

public class BasedataProp extends DynamicComplexProperty implements IBasedataField {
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

    private boolean strict;

    /** A reference whose row is missing reads as null (metadata flag "strict"), else as a row with only its key. */
    public boolean isStrict() {
        return strict;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public String getBaseEntityId() {
        return getRefEntity();
    }

    public String getNumberProp() {
        return "number";
    }

    /** The fields shown for a referenced row, comma-separated. */
    public String getDisplayProp() {
        return "name";
    }

    /** The text a referenced row shows: its name, else its number, else its key. */
    public String getDisplayValue(kd.bos.dataentity.entity.DynamicObject row) {
        if (row == null) {
            return null;
        }
        Object v = row.containsProperty("name") ? row.get("name") : row.containsProperty("number") ? row.get("number") : row.getPkValue();
        return v == null ? null : v.toString();
    }

    /** The client's editor type of a shown sub-field ("number" for a numeric one), or null. */
    public String getClientType(String listFieldKey) {
        return null;
    }
}
