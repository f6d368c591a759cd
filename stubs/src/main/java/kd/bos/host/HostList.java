// The host's list and toolbar events: toolbar items (beforeItemClick, itemClick), list selection, row double
// clicks and hyperlinks, tree node clicks, and list operations (beforeDoOperation, the operation,
// afterDoOperation) as the platform raises them on the form in front.
package kd.bos.host;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public class HostList {
    static final String LIST = "billlistap";

    /** The control class a form's metadata names for a key ("controls": {"key": "class"}), else a button. */
    /** A list form shows its rows once it is open. */
    static void afterOpen(HostView view) {
        JSONObject controls = Meta.get(view.getEntityId()) == null ? null : Meta.get(view.getEntityId()).getJSONObject("controls");
        if ("list".equals(Meta.kind(view.getEntityId())) && controls != null && controls.containsKey(LIST)) {
            view.<BillList>getControl(LIST).refresh();
        }
    }

    public static void item(HostView view, String key) {
        BeforeItemClickEvent before = new BeforeItemClickEvent(view.getControl(key), key);
        for (AbstractFormPlugin p : view.getPlugins()) {
            p.beforeItemClick(before);
        }
        if (before.isCancel()) {
            return;
        }
        // the toolbars' listeners hear the item; a list's items reach all its plug-ins
        for (kd.bos.form.control.Control c : new java.util.ArrayList<>(view.controls().values())) {
            if (c instanceof kd.bos.form.control.Toolbar && ((kd.bos.form.control.Toolbar) c).itemClick(key)) {
                return;
            }
        }
        ItemClickEvent e = new ItemClickEvent(view.getControl(key), key);
        for (AbstractFormPlugin p : view.getPlugins()) {
            p.itemClick(e);
        }
    }

    public static void select(HostView view, List<String> primaryKeys) {
        BillList list = view.getControl(LIST);
        list.select(primaryKeys);
        HostLog.record("selected " + java.util.Arrays.toString(list.getSelectedRows().getPrimaryKeyValues()));
    }

    public static void doubleClick(HostView view, String primaryKey) {
        select(view, java.util.Collections.singletonList(primaryKey));
        ListRowClickEvent e = new ListRowClickEvent(view.getControl(LIST));
        listPlugins(view).forEach(p -> p.listRowDoubleClick(e));
    }

    public static void link(HostView view, String primaryKey) {
        select(view, java.util.Collections.singletonList(primaryKey));
        HyperLinkClickArgs e = new HyperLinkClickArgs(view.getControl(LIST), "name");
        listPlugins(view).forEach(p -> p.billListHyperLinkClick(e));
    }

    /** Runs a list operation that the form's metadata declares; false when it declares none of that key. */
    static boolean operation(HostView view, String key) {
        JSONObject m = Meta.get(view.getEntityId());
        JSONObject ops = m == null ? null : m.getJSONObject("operations");
        if (ops == null || !ops.containsKey(key) || !"list".equals(Meta.kind(view.getEntityId()))) {
            return false;
        }
        BillList list = view.getControl(LIST);
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        selected.addAll(list.getSelectedRows());
        kd.bos.form.operate.FormOperate operate = new kd.bos.form.operate.FormOperate(key);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, selected);
        listPlugins(view).forEach(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            HostLog.record("operation " + key + " cancelled");
            return true;
        }
        OperationResult result = new OperationResult(true);
        String kind = ops.getString(key);
        if ("delete".equals(kind)) {
            int n = Orm.delete(list.getEntityId(), new QFilter("id", "in", selected.getPrimaryKeyValues()));
            HostLog.record("operation " + key + " deleted " + n + " rows");
            list.clearSelection();
            result.getSuccessPkIds().addAll(java.util.Arrays.asList(selected.getPrimaryKeyValues()));
            result.setBillCount(selected.size());
        } else if ("refresh".equals(kind)) {
            list.refresh();
        } else if ("submit".equals(kind) || "unsubmit".equals(kind)) {
            boolean submit = "submit".equals(kind);
            moveStatus(list.getEntityId(), selected, submit ? "A" : "B", submit ? "B" : "A", result);
            HostLog.record("operation " + key + " succeeded for " + result.getSuccessPkIds());
            list.refresh();
        } else {
            // what another kind does (e.g. the import's start dialog) is the client's: recorded
            HostLog.record("operation " + key + " (" + kind + ") run");
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, key, result);
        listPlugins(view).forEach(p -> p.afterDoOperation(after));
        if ("delete".equals(kind)) {
            list.refresh();
        }
        return true;
    }

    /**
     * Submit and unsubmit move each selected row's status (A saved, B submitted) from one to the other; a row in
     * another status is the operation's error for its id ("id:reason").
     */
    private static void moveStatus(String entity, ListSelectedRowCollection selected, String from, String to,
        OperationResult result) {
        for (Object pk : selected.getPrimaryKeyValues()) {
            kd.bos.dataentity.entity.DynamicObject row = Orm.loadSingle(entity, pk);
            if (row != null && from.equals(row.getString("billstatus"))) {
                row.set("billstatus", to);
                Orm.save(row);
                result.getSuccessPkIds().add(pk);
            } else {
                String reason = pk + ":" + ("B".equals(to) ? "数据状态不是暂存，不能提交" : "数据状态不是已提交，不能撤销");
                result.getAllErrorOrValidateInfo().add(new kd.bos.entity.operate.result.IOperateInfo() {
                    public String getMessage() {
                        return reason;
                    }

                    public Object getPkValue() {
                        return pk;
                    }
                });
            }
        }
        result.setBillCount(selected.size());
        result.setSuccess(result.getAllErrorOrValidateInfo().isEmpty());
    }

    /** Fills the selected rows' bill numbers and bill types, as the list's grid holds them. */
    public static void describe(kd.bos.entity.MainEntityType type, ListSelectedRowCollection rows) {
        if (!(type instanceof kd.bos.entity.BillEntityType)) {
            return;
        }
        kd.bos.entity.BillEntityType bill = (kd.bos.entity.BillEntityType) type;
        for (kd.bos.entity.datamodel.ListSelectedRow row : rows) {
            kd.bos.dataentity.entity.DynamicObject stored = Orm.loadSingle(type.getName(), row.getPrimaryKeyValue());
            if (stored != null) {
                row.setBillNo(bill.getBillNo() == null ? null : stored.getString(bill.getBillNo()));
                Object billType = bill.getBillType() == null ? null : stored.get(bill.getBillType());
                row.setBillTypeID(billType instanceof kd.bos.dataentity.entity.DynamicObject
                    ? (Long) ((kd.bos.dataentity.entity.DynamicObject) billType).getPkValue() : null);
            }
        }
    }

    /** The form's list plug-ins, in their order. */
    public static List<AbstractListPlugin> listPlugins(HostView view) {
        List<AbstractListPlugin> list = new java.util.ArrayList<>();
        for (AbstractFormPlugin p : view.getPlugins()) {
            if (p instanceof AbstractListPlugin) {
                list.add((AbstractListPlugin) p);
            }
        }
        return list;
    }
}
