// Stand-in for the platform's field property: a scalar field with its caption and must-input flag.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class FieldProp extends DynamicSimpleProperty {
    private boolean mustInput;
    private LocaleString displayName;

    public FieldProp(String name, Class<?> propertyType, String alias, Object defaultValue) {
        super(name, propertyType, alias, defaultValue);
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

    /** The client's editor type ("number" for a numeric editor), or null. */
    public String getClientType() {
        return null;
    }
}
