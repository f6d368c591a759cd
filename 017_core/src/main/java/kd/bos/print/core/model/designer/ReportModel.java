/*
 * Root object of a report layout. It holds the ordered page list, the print info, the data manager
 * passed at construction, a dirty flag, a rich-text flag and a string-keyed map of extra objects.
 * The page list and the map are created on first use, so their accessors never see null.
 */
package kd.bos.print.core.model.designer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.event.EventListenerList;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.data.IR1DataManager;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;

public class ReportModel {
    private List<IR1Page> pages;
    private R1PrintInfo r1PrintInfo;

    /**
     * The data manager can only be set here, through a private setter, so it stays fixed for the
     * model's life.
     */
    public ReportModel(IR1DataManager dm) {
        setDataManager(dm);
    }
    /**
     * Returns the live list rather than a copy, so a caller's adds and removes change the model
     * directly.
     */
    public List<IR1Page> getPages() {
        if (this.pages == null) {
            this.pages = new ArrayList<IR1Page>();
        }
        return this.pages;
    }
    public void addPage(IR1Page page) {
        getPages().add(page);
    }

    public R1PrintInfo getR1PrintInfo() {
        return r1PrintInfo;
    }

    public void setR1PrintInfo(R1PrintInfo r1PrintInfo) {
        this.r1PrintInfo = r1PrintInfo;
    }

    private EventListenerList _listenerList = new EventListenerList();
    private boolean _isDirty;
    private HashMap _extProperty; // 扩展属性,用于保存临时对象

    private void setDataManager(IR1DataManager dm) {
        _dataManager = dm;
    }

    public IR1DataManager getDataManager() {
        return _dataManager;
    }
    private IR1DataManager _dataManager;

    public boolean isDirty() {
        return this._isDirty;
    }

    public void setDirty(boolean isDirty) {
        this._isDirty = isDirty;
    }

    public void clearPage() {
    }

    /**
     * Stores the new map in the field before returning it, so every later call shares the same
     * map.
     */
    private HashMap getExtProStore() {
        if (this._extProperty == null) {
            this._extProperty = new HashMap();
            return this._extProperty;
        }
        return this._extProperty;
    }

    /**
     * The map is a raw HashMap, so null keys and values are accepted, and setting an existing key
     * replaces its value. getExtendProperty returns null both for a missing key and for a stored
     * null.
     */
    public void setExtendProperty(String key, Object value) {
        getExtProStore().put(key, value);
    }

    public Object getExtendProperty(String key) {
        return getExtProStore().get(key);
    }
    
    // 判断是否存在富文本控件
    private boolean hasRichText;
    public boolean hasRichText() {
		return hasRichText;
	}
	public void setHasRichText(boolean hasRichText) {
		this.hasRichText = hasRichText;
	}
}
