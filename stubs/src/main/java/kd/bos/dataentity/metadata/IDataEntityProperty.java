// Stand-in for the platform's entity property interface.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    /** The column that stores the property. */
    String getAlias();

    Class<?> getPropertyType();

    IDataEntityType getParent();

    Object getValue(Object dataEntity);

    void setValue(Object dataEntity, Object value);

    /** The caption the user sees. */
    default kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return new kd.bos.dataentity.entity.LocaleString(getName());
    }
}
