// Stand-in for the platform's bill list control: loads a page of the listed entity through the list plug-ins'
// data provider, lets them repackage it, prints the rows, and keeps the user's selection. Its grid shows the list
// form's "columns"; "columnGroups": {"key": {"name": "Caption", "columns": [...]}} puts some under a group caption.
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

public class BillList extends kd.bos.form.container.Container {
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
            // a key typed for a whole-number primary key is that number, as the client sends it
            boolean longKey = getEntityType().getPrimaryKey() != null && getEntityType().getPrimaryKey().getPropertyType() == Long.class;
            Object key = longKey && text.matches("\\d+") ? (Object) Long.valueOf(text) : pk;
            selectedRows.add(new ListSelectedRow(text.startsWith("#") ? shown.get(Integer.parseInt(text.substring(1)) - 1) : key));
        }
        kd.bos.host.HostList.describe(getEntityType(), selectedRows);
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

    private static final String GRID = "gridview";
    private final List<kd.bos.form.control.Control> grid = new ArrayList<>();

    /** The list's grid view with its columns and column groups. */
    public List<kd.bos.form.control.Control> getItems() {
        if (grid.isEmpty()) {
            ListGridView view = new ListGridView();
            view.setKey(GRID);
            JSONObject m = Meta.get(getView().getEntityId());
            JSONObject groups = m.getJSONObject("columnGroups") == null ? new JSONObject() : m.getJSONObject("columnGroups");
            java.util.Map<String, ListColumnGroup> made = new java.util.HashMap<>();
            int seq = 0;
            for (Object c : m.getJSONArray("columns")) {
                ListColumn column = column(c.toString(), view, seq++);
                String group = null;
                for (String g : groups.keySet()) {
                    group = groups.getJSONObject(g).getJSONArray("columns").contains(c) ? g : group;
                }
                if (group == null) {
                    view.getItems().add(column);
                    continue;
                }
                if (!made.containsKey(group)) {
                    ListColumnGroup g = new ListColumnGroup();
                    g.setKey(group);
                    g.setName(new kd.bos.dataentity.entity.LocaleString(groups.getJSONObject(group).getString("name")));
                    made.put(group, g);
                    view.getItems().add(g);
                }
                made.get(group).getItems().add(column);
            }
            grid.add(view);
        }
        return grid;
    }

    private ListColumn column(String key, ListGridView parent, int seq) {
        kd.bos.dataentity.metadata.IDataEntityProperty p = getEntityType().findProperty(key.split("\\.")[0]);
        ListColumn c = p instanceof kd.bos.entity.property.DecimalProp ? new DecimalListColumn() : new ListColumn();
        c.setKey(key);
        c.setListFieldKey(key);
        c.setSrcFieldProp(p);
        c.setParent(parent);
        c.setSeq(seq);
        String caption = p instanceof kd.bos.entity.property.FieldProp ? ((kd.bos.entity.property.FieldProp) p).getDisplayName().toString()
            : p instanceof kd.bos.entity.property.BasedataProp ? ((kd.bos.entity.property.BasedataProp) p).getDisplayName().toString() : key;
        c.setCaption(new kd.bos.dataentity.entity.LocaleString(caption));
        return c;
    }

    public String getListGridViewKey() {
        return GRID;
    }

    /** The columns shown, groups flattened. */
    public List<IListColumn> getShowListColumns() {
        List<IListColumn> columns = new ArrayList<>();
        for (kd.bos.form.control.Control c : ((ListGridView) getItems().get(0)).getItems()) {
            if (c instanceof ListColumnGroup) {
                ((ListColumnGroup) c).getItems().forEach(i -> columns.add((IListColumn) i));
            } else {
                columns.add((IListColumn) c);
            }
        }
        return columns;
    }

    public List<kd.bos.entity.datamodel.ListField> getListFields() {
        List<kd.bos.entity.datamodel.ListField> fields = new ArrayList<>();
        for (IListColumn c : getShowListColumns()) {
            fields.add(new kd.bos.entity.datamodel.ListField(c.getListFieldKey(), ((ListColumn) c).getSrcFieldProp()));
        }
        return fields;
    }

    public kd.bos.entity.list.option.ListUserOption getListUserOption() {
        return getView().getFormShowParameter() instanceof ListShowParameter
            ? ((ListShowParameter) getView().getFormShowParameter()).getListUserOption() : new kd.bos.entity.list.option.ListUserOption();
    }

    public kd.bos.form.events.BeforeCreateListColumnsArgs getBeforeCreateListColumnsArgs() {
        return null;
    }

    /** The list's filters: those it was opened with and its plug-in's. */
    public kd.bos.entity.filter.FilterParameter generalFilterParameter() {
        List<QFilter> filters = new ArrayList<>();
        if (getView().getFormShowParameter() instanceof ListShowParameter) {
            filters.addAll(((ListShowParameter) getView().getFormShowParameter()).getListFilterParameter().getQFilters());
        }
        if (filter != null) {
            filters.add(filter);
        }
        return new kd.bos.entity.filter.FilterParameter(filters, null);
    }

    /** The grid's state; the user selects rows one by one here, never "all". */
    public kd.bos.form.control.AbstractGrid.GridState getEntryState() {
        return new kd.bos.form.control.AbstractGrid.GridState();
    }

    private kd.bos.entity.list.QueryResult result(List<DynamicObject> rows) {
        ListDataProvider shape = new ListDataProvider();
        shape.setEntityId(getEntityId());
        DynamicObjectCollection page = shape.copy(rows);
        return new kd.bos.entity.list.QueryResult(page, getListFields());
    }

    /** The rows of the selected keys, in list order. */
    public kd.bos.entity.list.QueryResult getSelectedRowDatas(List<kd.bos.entity.datamodel.ListField> fields, ListSelectedRowCollection rows) {
        List<Object> keys = java.util.Arrays.asList(rows.getPrimaryKeyValues());
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject row : kd.bos.host.Orm.load(getEntityId(), generalFilterParameter().getQFilters().toArray(new QFilter[0]))) {
            if (keys.contains(row.getPkValue())) {
                found.add(row);
            }
        }
        return result(found);
    }

    /** A page of the list's rows. */
    public kd.bos.entity.list.QueryResult queryBatchData(int start, int limit) {
        List<DynamicObject> all = kd.bos.host.Orm.load(getEntityId(), generalFilterParameter().getQFilters().toArray(new QFilter[0]));
        return result(all.subList(Math.min(start, all.size()), Math.min(start + limit, all.size())));
    }

    public kd.bos.entity.datamodel.IListModel getListModel() {
        BillList list = this;
        return new kd.bos.entity.datamodel.IListModel() {
            public void setNeedKeyFields(boolean needKeyFields) {
            }

            public void setListFields(List<kd.bos.entity.datamodel.ListField> listFields) {
            }

            public void setFilterParameter(kd.bos.entity.filter.FilterParameter filterParameter) {
            }

            public kd.bos.entity.EntityType getDataEntityType() {
                return list.getEntityType();
            }

            public int getBillDataCount() {
                return kd.bos.host.Orm.load(getEntityId(), generalFilterParameter().getQFilters().toArray(new QFilter[0])).size();
            }

            public kd.bos.entity.list.IListDataProvider getProvider() {
                return new kd.bos.entity.list.IListDataProvider() {
                    public boolean isCustomListDataProvider() {
                        return false;
                    }

                    public List<kd.bos.entity.datamodel.ListField> getVisibleSelectFieldList() {
                        return list.getListFields();
                    }

                    public kd.bos.entity.list.option.ListUserOption getListUserOption() {
                        return list.getListUserOption();
                    }

                    public String getEntityName() {
                        return list.getEntityId();
                    }
                };
            }
        };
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
        // the list's plug-ins filter every load
        kd.bos.form.events.SetFilterEvent setFilter = new kd.bos.form.events.SetFilterEvent(getView(), new ArrayList<>());
        plugins.forEach(p -> p.setFilter(setFilter));
        filters.addAll(setFilter.getQFilters());
        provider.setEntityId(getEntityId());
        provider.setQFilters(filters);
        DynamicObjectCollection rows = provider.getData(0, 1000);
        if (orderBy != null) {
            sort(rows);
        }
        BeforePackageDataEvent e = new BeforePackageDataEvent(this, rows);
        plugins.forEach(p -> p.beforePackageData(e));
        for (int i = 0; i < rows.size(); i++) {
            kd.bos.entity.datamodel.events.PackageDataEvent pe = new kd.bos.entity.datamodel.events.PackageDataEvent(this, rows.get(i));
            plugins.forEach(p -> p.packageData(pe));
            rows.set(i, pe.getRowData());
        }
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

    /** The selected rows, whole. */
    public kd.bos.entity.list.QueryResult queryDataBySelectedRows(ListSelectedRowCollection rows) {
        return new kd.bos.entity.list.QueryResult(kd.bos.host.Orm.load(getEntityId(),
            new QFilter("id", "in", java.util.Arrays.asList(rows.getPrimaryKeyValues()))));
    }
}
