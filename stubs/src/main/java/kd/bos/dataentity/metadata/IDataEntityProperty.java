// Stand-in for the platform's entity property interface.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty extends IMetadata {

    String getName();

    /** The column that stores the property. */
    String getAlias();

    Class<?> getPropertyType();

    IDataEntityType getParent();

    Object getValue(Object dataEntity);

    void setValue(Object dataEntity, Object value);

    /** The value as the ORM reads it, without events. */
    default Object getValueFast(Object dataEntity) {
        return getValue(dataEntity);
    }

    /** Sets the value as the ORM does, without events. */
    default void setValueFast(Object dataEntity, Object value) {
        setValue(dataEntity, value);
    }

    /** The JDBC type of the stored column. */
    default int getDbType() {
        Class<?> t = getPropertyType();
        return t == Long.class ? java.sql.Types.BIGINT : t == Integer.class ? java.sql.Types.INTEGER
            : t == java.math.BigDecimal.class ? java.sql.Types.DECIMAL : java.sql.Types.VARCHAR;
    }

    /** The caption the user sees. */
    default kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return new kd.bos.dataentity.entity.LocaleString(getName());
    }
}
