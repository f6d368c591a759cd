// The list's older export operations, as the platform's list view starts them: the export's parameters are taken
// from the list in front (its selection, else all its rows) and the export runs on a host thread (here: at once).
// Call it with the open list, e.g. "call kd.bos.host.HostExport exportData view 9001 false".
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumnGroup;
import kd.bos.list.ListGridView;
import kd.bos.mvc.export.ExportDataContext;
import kd.bos.mvc.export.ExportListContext;
import kd.bos.mvc.export.ListDataExportRunnable;
import kd.bos.mvc.export.ListExportRunnable;
import kd.bos.threads.ThreadPools;

public class HostExport {

    /** The keys of the list's selected rows, else of all its rows. */
    private static List<Object> keys(BillList list) {
        List<Object> keys = new ArrayList<>(Arrays.asList(list.getSelectedRows().getPrimaryKeyValues()));
        if (keys.isEmpty()) {
            for (DynamicObject row : list.queryBatchData(0, Integer.MAX_VALUE).getCollection()) {
                keys.add(row.getPkValue());
            }
        }
        return keys;
    }

    /** Exports the list's bills by a template (0: none); returns the export log's id. */
    public static long exportData(IFormView listView, long templateId, boolean fillParent) {
        BillList list = listView.getControl("billlistap");
        BillEntityType type = (BillEntityType) list.getEntityType();
        long logId = Store.newId();
        ExportDataContext ctx = new ExportDataContext().setLogId(logId).setBillList(list).setMainEntityType(type)
            .setAllPkIds(keys(list)).setOrderby("").setFillParent(fillParent).setTemplateId(templateId)
            .setListPageId(listView.getPageId()).setMainEntityDisplayName(type.getDisplayName().toString())
            .setExptType(fillParent ? "3" : "2");
        ThreadPools.executeOnce("ListDataExport", new ListDataExportRunnable(ctx));
        return logId;
    }

    /** Exports the list as shown; returns the export log's id. */
    public static long exportList(IFormView listView) {
        BillList list = listView.getControl("billlistap");
        long logId = Store.newId();
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        for (Object key : keys(list)) {
            selected.add(new ListSelectedRow(key));
        }
        List<KeyValue> captions = captions(((ListGridView) list.getItems().get(0)).getItems());
        ExportListContext ctx = new ExportListContext().setLogId(logId).setBillList(list)
            .setListEntityType(list.getEntityType()).setZeroShow(new HashSet<>()).setFieldCaptions(captions)
            .setListFields(list.getListFields()).setSelectedRows(selected)
            .setBillDataCount(new HashSet<>(Arrays.asList(selected.getPrimaryKeyValues())).size())
            .setFileName(list.getEntityType().getDisplayName().toString()).setMainEntityDisplayName(list.getEntityType().getDisplayName().toString())
            .setExptType("1").setListPageId(listView.getPageId());
        ThreadPools.executeOnce("ListExport", new ListExportRunnable(ctx));
        return logId;
    }

    /** The list header: each column's caption with its type, width and alignment. */
    private static List<KeyValue> captions(List<Control> items) {
        List<KeyValue> captions = new ArrayList<>();
        for (Control c : items) {
            if (c instanceof ListColumnGroup) {
                // the older list export writes plain columns: a group's columns stand in its place
                captions.addAll(captions(((ListColumnGroup) c).getItems()));
            } else if (c instanceof IListColumn) {
                IListColumn col = (IListColumn) c;
                captions.add(new KeyValue(col.getListFieldKey(), String.valueOf(col.getCaption()),
                    new Object[] {col.getColType(), 0, col.getTextAlign()}));
            }
        }
        return captions;
    }
}
