// Stand-in for the platform's data model interface: the field values and entry rows of an open form.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public interface IDataModel {

    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    int createNewEntryRow(String entryKey);

    void deleteEntryRow(String entryKey, int row);

    DynamicObjectCollection getEntryEntity(String entryKey);

    int getEntryRowCount(String entryKey);

    int getEntryCurrentRowIndex(String entryKey);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    MainEntityType getDataEntityType();

    IDataEntityProperty getProperty(String key);

    boolean getDataChanged();

    void setDataChanged(boolean changed);

    /** Values set until endInit fire no property-changed events. */
    void beginInit();

    void endInit();

    String getChangeDesc();

    /** Removes every row of an entry. */
    default void deleteEntryData(String entryKey) {
        throw new UnsupportedOperationException("deleteEntryData");
    }

    /** A new child row of a tree entry's row, after the row's last descendant; returns its index. */
    default int insertEntryRow(String entryKey, int parentRow) {
        throw new UnsupportedOperationException("insertEntryRow");
    }

    /** As many new child rows of a tree entry's row, after its last descendant; returns their indexes. */
    default int[] batchInsertEntryRow(String entryKey, int parentRow, int count) {
        throw new UnsupportedOperationException("batchInsertEntryRow");
    }

    default DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }
}
