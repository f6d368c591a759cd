// Stand-in for the platform's entity type interface.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {

    String getName();

    /** The table that stores the entity. */
    String getAlias();

    DataEntityPropertyCollection getProperties();

    IDataEntityProperty getPrimaryKey();

    kd.bos.dataentity.entity.LocaleString getDisplayName();

    /** The type that holds this one (an entry's bill), or null. */
    default IDataEntityType getParent() {
        return null;
    }
}
