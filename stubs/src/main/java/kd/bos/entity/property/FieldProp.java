// Stand-in for the platform's field property: a scalar field with its caption and must-input flag.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class FieldProp extends DynamicSimpleProperty implements IFieldHandle {
    private boolean mustInput;
    private LocaleString displayName;

    public FieldProp(String name, Class<?> propertyType, String alias, Object defaultValue) {
        super(name, propertyType, alias, defaultValue);
    }

    /** Whether a zero value prints (a number field's setting); false unless a field sets it. */
    public boolean isZeroShow() {
        return false;
    }

    public boolean isExportable() {
        return true;
    }

    /** The value a row shows for this field: its stored value. */
    public Object getBasePropDisplayValue(Object dataEntity) {
        return getValue(dataEntity);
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

    /**
     * The column's JDBC type (java.sql.Types) by the value class: BIGINT, INTEGER, DECIMAL, else
     * VARCHAR.
     */
    public int getDbType() {
        Class<?> type = getPropertyType();
        if (type == Long.class || type == long.class) {
            return java.sql.Types.BIGINT;
        }
        if (type == Integer.class || type == int.class) {
            return java.sql.Types.INTEGER;
        }
        if (type == java.math.BigDecimal.class) {
            return java.sql.Types.DECIMAL;
        }
        return java.sql.Types.VARCHAR;
    }
}
