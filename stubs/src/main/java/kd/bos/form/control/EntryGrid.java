// Stand-in for the platform's entry grid: a page of an entry's rows as the client gets them. A cell is the field's
// value; a base-data cell is [number, name], a number its plain text, a date its text (yyyy-MM-dd, a date-time's
// yyyy-MM-dd HH:mm:ss). The format info gives each currency's amount and price precision
// ("currencyfmt": {number: {ap, pp}}). The grid's editors are base-data editors whose display template the form's
// metadata names ("displayProp": {"field": "number-name"}).
package kd.bos.form.control;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.form.field.BasedataEdit;
import kd.bos.host.Meta;

public class EntryGrid extends AbstractGrid {

    private DynamicObjectCollection rows() {
        return getView().getModel().getEntryEntity(getKey());
    }

    /** The grid's editors: one base-data editor per base-data field of the entry. */
    public List<Control> getItems() {
        List<Control> items = super.getItems();
        if (items.isEmpty()) {
            JSONObject m = Meta.get(getView().getEntityId());
            JSONObject display = m == null || m.getJSONObject("displayProp") == null ? new JSONObject() : m.getJSONObject("displayProp");
            for (IDataEntityProperty p : rows().getDynamicObjectType().getProperties()) {
                if (p instanceof BasedataProp) {
                    BasedataEdit edit = new BasedataEdit();
                    edit.setKey(p.getName());
                    edit.setView(getView());
                    edit.setDisplayProp(display.getString(p.getName()));
                    items.add(edit);
                }
            }
        }
        return items;
    }

    /** Sets a column's client property (its "header" caption, its "tips"); the caption is printed. */
    public void setColumnProperty(String column, String property, Object value) {
        if ("header".equals(property)) {
            kd.bos.host.HostLog.record("column " + getKey() + "." + column + " header " + value);
        }
    }

    public EntryData getEntryData(int total, int start, int end, int pages, int pageRows, int pageIndex, boolean forExport) {
        DynamicObjectCollection all = rows();
        Map<String, Integer> dataindex = new LinkedHashMap<>();
        List<IDataEntityProperty> fields = new ArrayList<>();
        for (IDataEntityProperty p : all.getDynamicObjectType().getProperties()) {
            dataindex.put(p.getName(), fields.size());
            fields.add(p);
        }
        List<Object> rows = new ArrayList<>();
        Map<String, Object> currencyfmt = new HashMap<>();
        List<DynamicObject> page = all.subList(Math.min(start, all.size()), Math.min(end, all.size()));
        for (DynamicObject row : page) {
            List<Object> cells = new ArrayList<>();
            for (IDataEntityProperty p : fields) {
                Object v = row.get(p.getName());
                if (v instanceof DynamicObject) {
                    DynamicObject ref = (DynamicObject) v;
                    v = new Object[] {ref.getString("number"), ref.getString("name")};
                } else if (v instanceof BigDecimal) {
                    v = ((BigDecimal) v).stripTrailingZeros().toPlainString();
                } else if (v instanceof Date && p instanceof DateTimeProp) {
                    v = p instanceof DateProp ? ((DateProp) p).getDateFormat().format(v) : ((DateTimeProp) p).format(row, (Date) v);
                }
                cells.add(v);
                if (p instanceof AmountProp && ((DecimalProp) p).getControlPropName() != null
                    && row.get(((DecimalProp) p).getControlPropName()) instanceof DynamicObject) {
                    DynamicObject currency = (DynamicObject) row.get(((DecimalProp) p).getControlPropName());
                    Map<String, Object> fmt = new HashMap<>();
                    fmt.put("ap", currency.getInt("amtprecision"));
                    fmt.put("pp", currency.getInt("priceprecision"));
                    currencyfmt.put(currency.getString("number"), fmt);
                }
            }
            rows.add(cells);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("rows", rows);
        data.put("dataindex", dataindex);
        Map<String, Object> fmtInfo = new HashMap<>();
        fmtInfo.put("colfmt", new HashMap<>());
        fmtInfo.put("currencyfmt", currencyfmt);
        fmtInfo.put("unitfmt", new HashMap<>());
        return new EntryData(data, fmtInfo, page.toArray(new DynamicObject[0]));
    }
}
