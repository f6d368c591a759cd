// Stand-in for the platform's bill list control: loads a page of the listed entity through the list plug-ins'
// data provider, lets them repackage it, prints the rows, and keeps the user's selection.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.host.HostList;
import kd.bos.host.HostLog;
import kd.bos.host.HostView;
import kd.bos.host.Meta;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private QFilter filter;
    private String orderBy;
    private final List<Object> shown = new ArrayList<>();

    /** The entity listed: the show parameter's bill form, else the form's metadata "entity", else the form. */
    public String getEntityId() {
        if (getView().getFormShowParameter() instanceof ListShowParameter
            && ((ListShowParameter) getView().getFormShowParameter()).getBillFormId() != null) {
            return ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
        }
        JSONObject m = Meta.get(getView().getEntityId());
        return m != null && m.getString("entity") != null ? m.getString("entity") : getView().getEntityId();
    }

    public MainEntityType getEntityType() {
        return Meta.type(getEntityId());
    }

    /** The filter the list's own plug-in puts on the rows, on top of the filters it was opened with. */
    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    /** The order of the rows, "field [asc|desc]". */
    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void sort(List<DynamicObject> rows) {
        String[] w = orderBy.trim().split("\\s+");
        java.util.Comparator<DynamicObject> c = java.util.Comparator.comparing(r -> (Comparable) r.get(w[0]),
            java.util.Comparator.nullsLast(java.util.Comparator.naturalOrder()));
        rows.sort(w.length > 1 && "desc".equalsIgnoreCase(w[1]) ? c.reversed() : c);
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** Selects rows by primary key; "#n" is the n-th row the list showed last. */
    public void select(List<?> primaryKeys) {
        selectedRows.clear();
        for (Object pk : primaryKeys) {
            String text = String.valueOf(pk);
            selectedRows.add(new ListSelectedRow(text.startsWith("#") ? shown.get(Integer.parseInt(text.substring(1)) - 1) : pk));
        }
    }

    public Object getFocusRowPkId() {
        return selectedRows.isEmpty() ? null : selectedRows.get(0).getPrimaryKeyValue();
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return selectedRows.isEmpty() ? null : selectedRows.get(0);
    }

    public void clearSelection() {
        selectedRows.clear();
    }

    public void refreshData() {
        refresh();
    }

    public void refresh() {
        List<AbstractListPlugin> plugins = HostList.listPlugins((HostView) getView());
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        plugins.forEach(p -> p.beforeCreateListDataProvider(args));
        ListDataProvider provider = args.getListDataProvider() == null ? new ListDataProvider() : args.getListDataProvider();
        List<QFilter> filters = new ArrayList<>();
        if (getView().getFormShowParameter() instanceof ListShowParameter) {
            filters.addAll(((ListShowParameter) getView().getFormShowParameter()).getListFilterParameter().getQFilters());
        }
        if (filter != null) {
            filters.add(filter);
        }
        provider.setEntityId(getEntityId());
        provider.setQFilters(filters);
        DynamicObjectCollection rows = provider.getData(0, 1000);
        if (orderBy != null) {
            sort(rows);
        }
        BeforePackageDataEvent e = new BeforePackageDataEvent(this, rows);
        plugins.forEach(p -> p.beforePackageData(e));
        JSONObject m = Meta.get(getView().getEntityId());
        JSONArray columns = m == null ? null : m.getJSONArray("columns");
        HostLog.record("list " + getKey() + " " + rows.size() + " rows");
        shown.clear();
        for (DynamicObject row : rows) {
            shown.add(row.getPkValue());
            StringBuilder sb = new StringBuilder("  row #").append(shown.size()).append(' ').append(row.getPkValue());
            if (columns != null) {
                for (Object c : columns) {
                    Object v = row.get(c.toString());
                    sb.append(" | ").append(c).append('=')
                        .append(v instanceof DynamicObject ? ((DynamicObject) v).getString("name") : v);
                }
            }
            HostLog.record(sb.toString());
        }
    }
}
