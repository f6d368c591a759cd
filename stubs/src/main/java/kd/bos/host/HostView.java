// The host's form view: opens a form with the plug-ins its metadata names and runs their events as the platform
// does; records what the plug-ins ask of the client; closing hands the returned data to the parent's plug-in.
package kd.bos.host;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class HostView implements IFormView {
    private static final Deque<HostView> OPEN = new ArrayDeque<>();

    private final FormShowParameter parameter;
    private final HostView parent;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final HostModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> pageCache = new ConcurrentHashMap<>();
    private ConfirmCallBackListener pendingConfirm;
    private Object returnData;
    private boolean closed;

    private HostView(FormShowParameter parameter, HostView parent) {
        this.parameter = parameter;
        this.parent = parent;
        if (parameter.getPageId() == null) {
            parameter.setPageId(UUID.randomUUID().toString().replace("-", ""));
        }
        if (parent != null) {
            parameter.setParentPageId(parent.getPageId());
        }
        this.model = new HostModel(parameter.getFormId(), plugins);
    }

    /** The form the user works in now: the last one opened and not closed. */
    public static HostView current() {
        return OPEN.peek();
    }

    public static void closeAll() {
        OPEN.clear();
    }

    public static HostView open(FormShowParameter parameter, HostView parent) {
        HostView view = new HostView(parameter, parent);
        for (String cls : Meta.plugins(parameter.getFormId())) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(cls).getDeclaredConstructor().newInstance();
                plugin.setView(view);
                view.plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + cls + ": " + e, e);
            }
        }
        OPEN.push(view);
        HostLog.record("form shown " + parameter.getFormId()
            + (parameter.getCustomParams().isEmpty() ? "" : " " + parameter.getCustomParams()));
        EventObject e = new EventObject(view);
        view.plugins.forEach(AbstractFormPlugin::initialize);
        view.plugins.forEach(p -> p.registerListener(e));
        if ("param".equals(Meta.kind(parameter.getFormId()))) {
            view.loadParameters();
        }
        view.plugins.forEach(p -> p.afterCreateNewData(e));
        view.plugins.forEach(p -> p.beforeBindData(e));
        view.plugins.forEach(p -> p.afterBindData(e));
        return view;
    }

    private SystemParamService params() {
        return (SystemParamService) Services.get("SystemParamService");
    }

    private void loadParameters() {
        for (IDataEntityProperty p : model.getDataEntityType().getProperties()) {
            Object v = params().loadPublicParameterFromCache(p.getName());
            if (v != null && !(p instanceof ICollectionProperty)) {
                model.getDataEntity().set(p.getName(), HostModel.convert(p, v));
            }
        }
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public String getPageId() {
        return parameter.getPageId();
    }

    public String getEntityId() {
        return parameter.getFormId();
    }

    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    public IDataModel getModel() {
        return model;
    }

    public IPageCache getPageCache() {
        return new IPageCache() {
            public String get(String key) {
                return pageCache.get(key);
            }

            public void put(String key, String value) {
                if (value == null) {
                    pageCache.remove(key);
                } else {
                    pageCache.put(key, value);
                }
            }

            public void put(Map<String, String> values) {
                values.forEach(this::put);
            }

            public void remove(String key) {
                pageCache.remove(key);
            }

            public Map<String, String> getAll() {
                return new HashMap<>(pageCache);
            }
        };
    }

    public IFormView getParentView() {
        return parent;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            com.alibaba.fastjson.JSONObject kinds = Meta.get(getEntityId()) == null ? null : Meta.get(getEntityId()).getJSONObject("controls");
            Control c = kinds != null && "attachmentpanel".equals(kinds.getString(k)) ? new kd.bos.form.control.AttachmentPanel() : new Button();
            c.setKey(k);
            c.setView(this);
            return c;
        });
    }

    public boolean isClosed() {
        return closed;
    }

    public void showForm(FormShowParameter parameter) {
        open(parameter, this);
    }

    public void showTipNotification(String msg) {
        HostLog.record("notification[tip] " + msg);
    }

    public void showTipNotification(String msg, Integer delay) {
        showTipNotification(msg);
    }

    public void showErrorNotification(String msg) {
        HostLog.record("notification[error] " + msg);
    }

    public void showSuccessNotification(String msg) {
        HostLog.record("notification[success] " + msg);
    }

    public void showMessage(String msg) {
        HostLog.record("message " + msg);
    }

    public void showErrMessage(String msg, String title) {
        HostLog.record("error message " + title + ": " + msg);
    }

    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        pendingConfirm = listener;
        HostLog.record("confirm " + msg + " [" + options + "]");
    }

    /** The user answers the pending confirm; its plug-in hears the answer. */
    public void answer(MessageBoxResult result) {
        ConfirmCallBackListener listener = pendingConfirm;
        if (listener == null) {
            throw new IllegalStateException("no confirm is pending");
        }
        pendingConfirm = null;
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, listener.getCallBackId(), result);
        for (AbstractFormPlugin p : plugins) {
            if (listener.getPlugin() == null || listener.getPlugin() == p) {
                p.confirmCallBack(e);
            }
        }
    }

    public void setVisible(Boolean visible, String... keys) {
        HostLog.record((visible ? "shown " : "hidden ") + String.join(",", keys));
    }

    public void setEnable(Boolean enable, String... keys) {
        HostLog.record((enable ? "enabled " : "disabled ") + String.join(",", keys));
    }

    public void returnDataToParent(Object data) {
        returnData = data;
        HostLog.record("data returned " + data);
    }

    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        plugins.forEach(p -> p.beforeClosed(before));
        if (before.isCancel()) {
            return;
        }
        closed = true;
        OPEN.remove(this);
        HostLog.record("form closed " + parameter.getFormId());
        if (parent != null && parameter.getCloseCallBack() != null) {
            ClosedCallBackEvent e = new ClosedCallBackEvent(parent, parameter.getCloseCallBack().getActionId(), returnData);
            for (AbstractFormPlugin p : parent.plugins) {
                if (p.getClass().getName().equals(parameter.getCloseCallBack().getControllerClassName())) {
                    p.closedCallBack(e);
                }
            }
        }
    }

    public void openUrl(String url) {
        HostLog.record("url opened " + url);
    }

    public void updateView(String key) {
    }

    /** Runs an operation of the form; a parameter form's save stores its fields as public parameters. */
    public void invokeOperation(String operationKey) {
        if ("save".equals(operationKey) && "param".equals(Meta.kind(parameter.getFormId()))) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (IDataEntityProperty p : model.getDataEntityType().getProperties()) {
                if (!(p instanceof ICollectionProperty) && !"id".equals(p.getName())) {
                    values.put(p.getName(), model.getValue(p.getName()));
                }
            }
            params().savePublicParameters(values);
            HostLog.record("parameters saved " + values);
            return;
        }
        throw new UnsupportedOperationException("operation " + operationKey + " on " + parameter.getFormId());
    }
}
