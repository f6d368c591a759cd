// The host's bill form operations: an operation the form's metadata declares ("operations": {key: kind}) runs as
// the platform runs it on an open bill: beforeDoOperation on the bill plug-ins (which may cancel it), the
// operation, afterDoOperation. A "save" stores the form's data with its entries.
package kd.bos.host;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

public class HostBill {

    /** Runs a bill operation; false when the open form is no bill or declares no operation of that key. */
    static boolean operation(HostView view, String key) {
        JSONObject m = Meta.get(view.getEntityId());
        JSONObject ops = m == null ? null : m.getJSONObject("operations");
        if (ops == null || !ops.containsKey(key) || !"bill".equals(Meta.kind(view.getEntityId()))) {
            return false;
        }
        FormOperate op = new FormOperate(key);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op, null);
        for (AbstractFormPlugin p : view.getPlugins()) {
            if (p instanceof AbstractBillPlugIn) {
                ((AbstractBillPlugIn) p).beforeDoOperation(before);
            }
        }
        if (before.isCancel()) {
            HostLog.record("operation " + key + " cancelled" + (before.getCancelMessage() == null ? "" : ": " + before.getCancelMessage()));
            return true;
        }
        OperationResult result = new OperationResult(true);
        if ("save".equals(ops.getString(key))) {
            Object[] pks = Orm.save(view.getModel().getDataEntity());
            view.getFormShowParameter().setPkId(pks[0]);
            view.getModel().setDataChanged(false);
            HostLog.record("operation " + key + " saved " + view.getEntityId() + " " + pks[0]);
            // the script can name the saved row: ${savedid}
            WebHost.remember("savedid", pks[0]);
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(op, key, result);
        for (AbstractFormPlugin p : view.getPlugins()) {
            if (p instanceof AbstractBillPlugIn) {
                ((AbstractBillPlugIn) p).afterDoOperation(after);
            }
        }
        if (result.isShowMessage() && "save".equals(ops.getString(key))) {
            view.showSuccessNotification("保存成功");
        }
        return true;
    }
}
