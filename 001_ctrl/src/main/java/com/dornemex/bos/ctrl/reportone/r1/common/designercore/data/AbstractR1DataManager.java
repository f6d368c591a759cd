/*
 * Keeps a report's ordered list of DataExtend definitions, with a cache that maps each
 * definition's name to its real data object, and reports changes to registered
 * PropertyChangeListeners. addData, insertData, remveData and renameData update the list and the
 * cache first and only then fire an event. The event's property name gives the kind of change
 * ("add", "insert", "delete", "rename"), and its new value is the DataExtend concerned. Name
 * lookups ignore case. The reserved report and system parameter names are answered with freshly
 * built definitions instead of being searched for in the list.
 */
package com.dornemex.bos.ctrl.reportone.r1.common.designercore.data;

import kd.bos.print.core.ctrl.common.util.StringUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.EventListenerList;

public abstract class AbstractR1DataManager implements IR1DataManager {
    /**
     * Data definitions in display order; getDataExtends returns them in this order, and insertData
     * places a definition at a given index.
     */
    private ArrayList _listExts;
    /**
     * Maps a definition's name to its real data object; add, insert, remove and rename keep it in
     * step with _listExts.
     */
    private HashMap _cacheDatas;
    private EventListenerList _listenerList = new EventListenerList();
    /**
     * When false, firePropertyChangeEvent returns at once, so list and cache changes go
     * unreported.
     */
    private boolean _isListenerUseful = true;

    public AbstractR1DataManager() {
        _listExts = new ArrayList();
        _cacheDatas = new HashMap();
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        _listenerList.add(PropertyChangeListener.class, l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        _listenerList.remove(PropertyChangeListener.class, l);
    }

    /**
     * EventListenerList stores listeners as [class, listener] pairs in one flat array, so the loop
     * steps by two from the end. With two listeners the array has length 4, and indices 2 and then
     * 0 are checked. The event is built on the first match and shared by every later listener.
     */
    protected void firePropertyChangeEvent(String key, Object oldValue,
        Object newValue) {
        if (!_isListenerUseful)
            return;
        // Guaranteed to return a non-null array
        Object[] list = _listenerList.getListenerList();
        PropertyChangeEvent evt = null;

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = list.length - 2; i >= 0; i -= 2) {
            if (list[i] == PropertyChangeListener.class) {
                // Lazily create the event:
                if (evt == null)
                    evt = new PropertyChangeEvent(this, key, oldValue, newValue);

                ((PropertyChangeListener)list[i + 1]).propertyChange(evt);
            }
        }
    }

    public void setListenerUseful(boolean isUseful) {
        _isListenerUseful = isUseful;
    }

    /**
     * Makes getIncluded offer the system parameter entry; the method is not final, so subclasses
     * can override it.
     */
    public boolean isSupportSystemParams() {
        return true;
    }

    /**
     * Compares by reference to skip self, so a definition being renamed does not clash with
     * itself. The name check ignores case, so "Orders" clashes with an existing "orders".
     */
    public boolean isNameExist(String name, DataExtend self) {
        Iterator it = _listExts.iterator();

        while (it.hasNext()) {
            DataExtend ext = (DataExtend)it.next();

            if (self != ext && StringUtil.equalsIgnoreCase(name, ext.getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * The check ignores case, so "Report" or "CONTEXT" are refused as well.
     */
    public boolean isNameKeyWord(String name) {
        // 判断是否为保留字，不允许使用。
        if (StringUtil.equalsIgnoreCase(name, DataExtend.ID_REPORT_PARAM) || StringUtil.equalsIgnoreCase(name, DataExtend.ID_SYSTEM_PARAM)) {
            return true;
        }

        return false;
    }

    /**
     * Like isNameExist, except that an empty alias never counts as a clash, so several definitions
     * may all leave their alias blank.
     */
    public boolean isAliasExist(String alias, DataExtend self) {
        Iterator it = _listExts.iterator();

        while (it.hasNext()) {
            DataExtend ext = (DataExtend)it.next();

            if (self != ext && !StringUtil.isEmptyString(alias) &&
                StringUtil.equalsIgnoreCase(alias, ext.getAlias())) {
                return true;
            }
        }

        return false;
    }

    public void addData(DataExtend ext, Object realData) {
        _listExts.add(ext);
        // The cache is keyed by name, so adding a second definition with the same name replaces
        // the cached data of the first.
        _cacheDatas.put(ext.getName(), realData);

        firePropertyChangeEvent("add", null, ext);
    }

    public void insertData(int index, DataExtend ext, Object realData) {
        // The index is stored on the definition before insertion; later inserts in front of it do
        // not update this stored value.
        ext.setProperty("index", index);
        // ArrayList throws IndexOutOfBoundsException when index is negative or larger than the
        // size. In that case the "index" property is already set, but nothing is cached and no
        // event fires.
        _listExts.add(index, ext);
        _cacheDatas.put(ext.getName(), realData);

        firePropertyChangeEvent("insert", null, ext);
    }

    public void remveData(DataExtend ext) {
        // ArrayList.remove uses DataExtend.equals, which compares names, so it removes the first
        // entry with the same name even if it is another object. When nothing matches, the cache
        // and the listeners are left untouched.
        if (_listExts.remove(ext)) {
            _cacheDatas.remove(ext.getName());
            firePropertyChangeEvent("delete", null, ext);
        }
    }

    public void renameData(DataExtend ext, String oldName, String newName) {
    	// 先处理缓存
    	Object relaData = _cacheDatas.remove(oldName);
    	_cacheDatas.put(newName, relaData);
    	
    	// 再发布事件。
        firePropertyChangeEvent("rename", oldName, ext);
    }

    /**
     * Only notifies listeners; the cache is keyed by name, so an alias change needs no cache
     * update.
     */
    public void realiasData(DataExtend ext) {
        firePropertyChangeEvent("realias", null, ext);
    }
    
    public void editDataParam(DataExtend ext) {
        firePropertyChangeEvent("report param", null, ext);
    }
    
    public DataExtend[] getDataExtends() {
        return (DataExtend[])_listExts.toArray(new DataExtend[0]);
    }

    /**
     * Puts the requested built-in parameter entries first, in the order of keysIncluded, and then
     * all list definitions; unknown or unsupported keys are skipped. For example,
     * {"param.context"} with two definitions gives three entries, with the system entry first.
     */
    public DataExtend[] getAllDataExtends(String[] keysIncluded) {
        ArrayList list = new ArrayList();

        // 先添入默认的元素。
        if (keysIncluded != null) {
            for (int i = 0; i < keysIncluded.length; i++) {
                DataExtend ext = getIncluded(keysIncluded[i]);
                if (ext != null) {
                    list.add(ext);
                }
            }
        }

        // 然后添加数据定义。
        list.addAll(_listExts);

        return (DataExtend[])list.toArray(new DataExtend[0]);
    }

    /**
     * Returns null when the key is neither type key, or when the matching isSupport method returns
     * false.
     */
    private DataExtend getIncluded(String key) {
        if (DataExtend.TYPE_SYSTEM_PARAM.equals(key) && isSupportSystemParams()) {
            return DataExtend.createSysParamDataExt();
        }
        else if (DataExtend.TYPE_REPORT_PARAM.equals(key) &&
                 isSupportReportParams()) {
            return DataExtend.createReportParamDataExt();
        }

        return null;
    }

    /**
     * Reserved names are checked before the list, so they always yield a new object, and no list
     * entry with such a name is ever returned. Otherwise the first entry whose name matches,
     * ignoring case, is returned, or null.
     */
    public DataExtend getDataExtend(String name) {
        // 是否报表参数
        if (StringUtil.equalsIgnoreCase(name, DataExtend.ID_REPORT_PARAM)) {
            return DataExtend.createReportParamDataExt();
        }
        // 是否系统参数
        else if (StringUtil.equalsIgnoreCase(name, DataExtend.ID_SYSTEM_PARAM)) {
            return DataExtend.createSysParamDataExt();
        }

        Iterator it = _listExts.iterator();
        while (it.hasNext()) {
            DataExtend ext = (DataExtend)it.next();

            if (StringUtil.equalsIgnoreCase(name, ext.getName())) {
                return ext;
            }
        }

        return null;
    }
}
