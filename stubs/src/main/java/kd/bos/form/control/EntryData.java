// Stand-in for the platform's entry-grid page data: {rows, dataindex}, the format info and the page's rows.
package kd.bos.form.control;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class EntryData {
    private final Map<String, Object> data;
    private final Map<String, Object> fmtInfo;
    private final DynamicObject[] dataEntitys;

    public EntryData(Map<String, Object> data, Map<String, Object> fmtInfo, DynamicObject[] dataEntitys) {
        this.data = data;
        this.fmtInfo = fmtInfo;
        this.dataEntitys = dataEntitys;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Map<String, Object> getFmtInfo() {
        return fmtInfo;
    }

    public DynamicObject[] getDataEntitys() {
        return dataEntitys;
    }
}
