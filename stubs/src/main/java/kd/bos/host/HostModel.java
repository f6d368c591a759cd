// The host's data model of an open form: a row of the form's entity type; edits fire propertyChanged.
package kd.bos.host;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/**
 * Holds one DynamicObject of the form's entity type, built with as many rows in each entry as the
 * metadata's "entries" declare; a key is looked up as a head field first, then in the first entry
 * whose row type has it. setValue converts the value to the field's type (typed text to numbers or
 * booleans, a key to the loaded referenced row, null to "" for text), skips a value equal to the
 * old one, and between beginInit and endInit only records it; otherwise it marks the model
 * changed, records it in HostLog and calls each listener's propertyChanged. The one-argument
 * getValue and setValue use the entry's current row, which setValue with a row and
 * createNewEntryRow move and which is 0 until then. Tree entry rows get ids from Store.newId, and
 * inserted children go after their parent's last descendant. The parameter getters read the map
 * passed to setParameterContext, isFromImport returns false, and getDataEntity ignores
 * includeEntry.
 */
public class HostModel implements IDataModel, kd.bos.entity.datamodel.IParameterModel, kd.bos.entity.datamodel.IBillModel {
    private final MainEntityType type;
    private DynamicObject data;
    private final List<? extends IDataModelChangeListener> listeners;
    private boolean changed;
    private boolean initializing;
    private java.util.Map<String, Object> parameterContext = new java.util.HashMap<>();

    public HostModel(String formId, List<? extends IDataModelChangeListener> listeners) {
        this.type = Meta.type(formId);
        this.listeners = listeners;
        this.data = new DynamicObject(type);
        JSONObject entries = Meta.get(formId) == null ? null : Meta.get(formId).getJSONObject("entries");
        if (entries != null) {
            for (String entry : entries.keySet()) {
                for (int i = 0; i < entries.getJSONObject(entry).getIntValue("rows"); i++) {
                    data.getDynamicObjectCollection(entry).addNew();
                }
            }
        }
    }

    public void setDataEntity(DynamicObject data) {
        this.data = data;
    }

    /** The entry that holds a field, or null for a head field. */
    private String entryOf(String key) {
        if (type.getProperty(key) != null) {
            return null;
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof ICollectionProperty && ((DynamicObjectType) ((ICollectionProperty) p).getItemType()).getProperty(key) != null) {
                return p.getName();
            }
        }
        return null;
    }

    private DynamicObject row(String key, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            return data;
        }
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entry);
        return row < rows.size() ? rows.get(row) : null;
    }

    /** A head field, or an entry field in the entry's current row. */
    public Object getValue(String key) {
        return getValue(key, entryOf(key) == null ? 0 : getEntryCurrentRowIndex(entryOf(key)));
    }

    public Object getValue(String key, int row) {
        // "<basedata>_id" reads the referenced row's key (0, or "" for a text key, when empty)
        if (key.toLowerCase().endsWith("_id") && type.getProperty(key) == null
            && type.getProperty(key.substring(0, key.length() - 3)) instanceof kd.bos.dataentity.metadata.IComplexProperty) {
            kd.bos.dataentity.metadata.IComplexProperty p = (kd.bos.dataentity.metadata.IComplexProperty) type.getProperty(key.substring(0, key.length() - 3));
            Object ref = getValue(key.substring(0, key.length() - 3), row);
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue()
                : ref != null ? ref : p.getComplexType().getPrimaryKey().getPropertyType() == String.class ? "" : (Object) 0L;
        }
        DynamicObject r = row(key, row);
        return r == null ? null : r.get(key);
    }

    /** A head field, or an entry field in the entry's current row. */
    public void setValue(String key, Object value) {
        // an entry field of an entry with no rows: nothing to set
        if (entryOf(key) != null && data.getDynamicObjectCollection(entryOf(key)).isEmpty()) {
            return;
        }
        setValue(key, value, entryOf(key) == null ? 0 : getEntryCurrentRowIndex(entryOf(key)));
    }

    public void setValue(String key, Object value, int row) {
        DynamicObject r = row(key, row);
        if (entryOf(key) != null && r != null) {
            currentRows.put(entryOf(key).toLowerCase(), row);
        }
        if (r == null) {
            throw new IllegalArgumentException("no row " + row + " for " + key);
        }
        IDataEntityProperty p = r.getDynamicObjectType().getProperty(key);
        Object newValue = convert(p, value);
        Object old = r.get(key);
        // a reference set to the row it holds already is no change
        if (Objects.equals(old, newValue) || old instanceof DynamicObject && newValue instanceof DynamicObject
            && Objects.equals(((DynamicObject) old).getPkValue(), ((DynamicObject) newValue).getPkValue())) {
            return;
        }
        r.set(key, newValue);
        if (initializing) {
            HostLog.record("value " + key + " = " + newValue);
            return;
        }
        changed = true;
        HostLog.record("value " + (entryOf(key) == null ? key : entryOf(key) + "[" + row + "]." + key) + " = " + newValue);
        PropertyChangedArgs args = new PropertyChangedArgs(p, new ChangeData[] {new ChangeData(row, r, old, newValue)});
        for (IDataModelChangeListener l : listeners) {
            l.propertyChanged(args);
        }
    }

    /** A value as the field keeps it: text typed into a number field becomes a number. */
    static Object convert(IDataEntityProperty p, Object value) {
        // a reference set by its key loads the referenced row
        if (p instanceof kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty && value != null && !(value instanceof DynamicObject)) {
            String ref = ((kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty) p).getRefEntity();
            Class<?> pkType = Meta.type(ref).getPrimaryKey().getPropertyType();
            Object pk = pkType == Long.class ? (Object) Long.valueOf(value.toString().trim()) : value.toString();
            return Meta.type(ref).getAlias() == null ? null : Orm.loadSingle(ref, pk);
        }
        // text typed into a multi-language field is its text in the current language
        if (p != null && p.getPropertyType() == kd.bos.dataentity.entity.LocaleString.class && value instanceof String) {
            return new kd.bos.dataentity.entity.LocaleString((String) value);
        }
        if (p != null && value == null && p.getPropertyType() == String.class) {
            return "";
        }
        if (p == null || value == null || p.getPropertyType().isInstance(value) || !(value instanceof String || value instanceof Number)) {
            return value;
        }
        String s = value.toString().trim();
        Class<?> t = p.getPropertyType();
        if (t == Integer.class) {
            return s.isEmpty() ? 0 : Integer.valueOf(s);
        } else if (t == Long.class) {
            return s.isEmpty() ? 0L : Long.valueOf(s);
        } else if (t == BigDecimal.class) {
            return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
        } else if (t == Boolean.class) {
            return "1".equals(s) || "true".equalsIgnoreCase(s);
        } else if (t == String.class) {
            return value.toString();
        }
        return value;
    }

    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entryKey);
        DynamicObject row = rows.addNew();
        // a tree entry's row has its id (and pid) at once: child rows point at it
        if (rows.getDynamicObjectType() instanceof kd.bos.entity.TreeEntryType) {
            row.set("id", Store.newId());
        }
        HostLog.record("row " + entryKey + "[" + (rows.size() - 1) + "] added");
        currentRows.put(entryKey.toLowerCase(), rows.size() - 1);
        return rows.size() - 1;
    }

    public boolean isFromImport() {
        return false;
    }

    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        HostLog.record("rows " + entryKey + " cleared");
    }

    public int insertEntryRow(String entryKey, int parentRow) {
        return batchInsertEntryRow(entryKey, parentRow, 1)[0];
    }

    public int[] batchInsertEntryRow(String entryKey, int parentRow, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        Object parentId = rows.get(parentRow).get("id");
        // after the parent's last descendant: a descendant's pid is the parent or a row already passed
        java.util.Set<Object> subtree = new java.util.HashSet<>(java.util.Collections.singleton(parentId));
        int at = parentRow + 1;
        while (at < rows.size() && subtree.contains(rows.get(at).get("pid"))) {
            subtree.add(rows.get(at++).get("id"));
        }
        int[] added = new int[count];
        for (int i = 0; i < count; i++) {
            DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
            row.set("id", Store.newId());
            row.set("pid", parentId);
            rows.add(at + i, row);
            added[i] = at + i;
        }
        HostLog.record("rows " + entryKey + java.util.Arrays.toString(added) + " added under row " + parentRow);
        return added;
    }

    public void deleteEntryRow(String entryKey, int row) {
        getEntryEntity(entryKey).remove(row);
        changed = true;
        HostLog.record("row " + entryKey + "[" + row + "] deleted");
    }

    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    /** The entry row the user worked in last (typed into, or added); 0 before any. */
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey.toLowerCase(), 0);
    }

    private final java.util.Map<String, Integer> currentRows = new java.util.HashMap<>();

    public DynamicObject getDataEntity() {
        return data;
    }

    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public IDataEntityProperty getProperty(String key) {
        return type.findProperty(key);
    }

    public boolean getDataChanged() {
        return changed;
    }

    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }

    public void beginInit() {
        initializing = true;
    }

    public void endInit() {
        initializing = false;
    }

    /** What a parameter form edits: its show parameter's paramcloudid, paramappid, viewtype, orgid, acctbookid. */
    public void setParameterContext(java.util.Map<String, Object> parameterContext) {
        this.parameterContext = parameterContext;
    }

    public String getParamCloudId() {
        return (String) parameterContext.get("paramcloudid");
    }

    public String getParamAppId() {
        return (String) parameterContext.get("paramappid");
    }

    public String getViewType() {
        return String.valueOf(parameterContext.get("viewtype"));
    }

    public Long getOrgId() {
        Object v = parameterContext.get("orgid");
        return v == null ? null : Long.valueOf(v.toString());
    }

    public long getAcctBookId() {
        Object v = parameterContext.get("acctbookid");
        return v == null ? 0L : Long.parseLong(v.toString());
    }

    public String getChangeDesc() {
        return changed ? "changed" : "";
    }
}
