// The host's run of a form operation that is a class, as the platform runs it. A form's metadata names it:
// "operations": {"key": "pkg.OpClass"} or {"key": {"class": "pkg.OpClass", "type": "printpreview",
// "parameter": {...}}}. The operation is initialized (view, operateKey, type, parameter), the form's plug-ins hear
// beforeDoOperation (they may cancel), the operation runs (before, invoke, after) and the plug-ins hear
// afterDoOperation. A confirm the operation shows with itself as listener re-runs it when the user agrees, with
// parameter sourceName = "MessageCallBackType".
package kd.bos.host;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;

public final class HostOperation {
    private static final Map<FormOperate, Object[]> RUNS = new java.util.WeakHashMap<>();

    private HostOperation() {
    }

    /** Whether the form's metadata names the operation by class. */
    static boolean isClassOperation(HostView view, String key) {
        return definition(view, key) != null;
    }

    private static JSONObject definition(HostView view, String key) {
        JSONObject m = Meta.get(view.getEntityId());
        JSONObject ops = m == null ? null : m.getJSONObject("operations");
        Object def = ops == null ? null : ops.get(key);
        if (def instanceof String && ((String) def).contains(".")) {
            JSONObject d = new JSONObject();
            d.put("class", def);
            return d;
        }
        return def instanceof JSONObject && ((JSONObject) def).getString("class") != null ? (JSONObject) def : null;
    }

    /** Runs the operation when the form names it by class; false when it does not. */
    static boolean run(HostView view, String key) {
        JSONObject def = definition(view, key);
        if (def == null) {
            return false;
        }
        Map<String, Object> parameter = new HashMap<>();
        if (def.getJSONObject("parameter") != null) {
            parameter.putAll(def.getJSONObject("parameter"));
        }
        run(view, key, def.getString("class"), def.getString("type") == null ? key : def.getString("type"), parameter);
        return true;
    }

    /** Runs an operation class on the view with the parameters given; the result of its run. */
    public static OperationResult run(HostView view, String key, String cls, String type, Map<String, Object> parameter) {
        FormOperate operate;
        try {
            operate = (FormOperate) Class.forName(cls).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("operation " + key + ": " + e, e);
        }
        Map<String, Object> init = new HashMap<>();
        init.put("view", view);
        init.put("operateKey", key);
        init.put("type", type);
        init.put("parameter", parameter);
        operate.initialize(init);
        RUNS.put(operate, new Object[] {key, cls, type, parameter});
        ListSelectedRowCollection selected = null;
        if (view instanceof IListView) {
            selected = new ListSelectedRowCollection();
            selected.addAll(((IListView) view).getSelectedRows());
        }
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, selected);
        fire(view, "beforeDoOperation", before);
        if (before.isCancel()) {
            HostLog.record("operation " + key + " cancelled" + (before.getCancelMessage() == null ? "" : ": " + before.getCancelMessage()));
            return new OperationResult(false);
        }
        OperationResult result = operate.execute();
        HostLog.record("operation " + key + (result.isSuccess() ? " succeeded" : " failed")
            + (result.getMessage() == null || result.getMessage().isEmpty() ? "" : ": " + result.getMessage()));
        fire(view, "afterDoOperation", new AfterDoOperationEventArgs(operate, key, result));
        return result;
    }

    /** The user answered a confirm an operation showed: agreed, the operation runs again, as confirmed. */
    static void confirmed(HostView view, FormOperate operate, MessageBoxResult answer) {
        Object[] run = RUNS.get(operate);
        if (run == null || !(answer == MessageBoxResult.Yes || answer == MessageBoxResult.OK)) {
            HostLog.record("operation not confirmed");
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> parameter = new HashMap<>((Map<String, Object>) run[3]);
        parameter.put("sourceName", "MessageCallBackType");
        run(view, (String) run[0], (String) run[1], (String) run[2], parameter);
    }

    /** An operation event to each plug-in that hears it (list, bill and base-data plug-ins). */
    private static void fire(HostView view, String event, Object args) {
        for (AbstractFormPlugin p : view.getPlugins()) {
            try {
                Method m = p.getClass().getMethod(event, args.getClass());
                m.invoke(p, args);
            } catch (NoSuchMethodException e) {
                // the plug-in does not hear operations
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
