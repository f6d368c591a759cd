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

/**
 * Opens forms with the plug-ins their metadata names and runs the plug-ins' events, but unlike the
 * platform's form view it draws nothing: messages, notifications, confirms and visibility or
 * enable changes are written to the host log, and a confirm waits until answer is called.
 */
public class HostView implements IFormView, kd.bos.mvc.form.FormView {
    private static final Deque<HostView> OPEN = new ArrayDeque<>();
    private static final Deque<Runnable> POSTED = new ArrayDeque<>();
    private static final Map<String, HostView> PAGES = new ConcurrentHashMap<>();

    private final FormShowParameter parameter;
    private final HostView parent;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final HostModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> pageCache = new ConcurrentHashMap<>();
    private ConfirmCallBackListener pendingConfirm;
    private Object returnData;
    private boolean closed;
    private static long opened;
    private final long order = ++opened;

    protected HostView(FormShowParameter parameter, HostView parent) {
        this.parameter = parameter;
        this.parent = parent;
        if (parameter.getPageId() == null) {
            parameter.setPageId(UUID.randomUUID().toString().replace("-", ""));
        }
        if (parent != null) {
            parameter.setParentPageId(parent.getPageId());
        }
        if (parameter.getCaption() == null && Meta.get(parameter.getFormId()) != null) {
            parameter.setCaption(Meta.get(parameter.getFormId()).getString("name"));
        }
        this.model = new HostModel(parameter.getFormId(), plugins);
    }

    /** The form the user works in now: the last one opened and not closed. */
    public static HostView current() {
        return OPEN.peek();
    }

    public static void closeAll() {
        OPEN.clear();
        POSTED.clear();
        PAGES.clear();
    }

    /** An event the client sends back after the current one (a tree click the plug-in asked for). */
    public static void post(Runnable event) {
        POSTED.add(event);
    }

    /** Delivers the events posted while the last action ran, and those they post in turn. */
    public static void runPosted() {
        Runnable event;
        while ((event = POSTED.poll()) != null) {
            event.run();
        }
    }

    public static HostView open(FormShowParameter parameter, HostView parent) {
        // a list form is a list view (the platform's ListView), which list tasks find by its page id
        HostView view = "list".equals(Meta.kind(parameter.getFormId())) ? new kd.bos.mvc.list.ListView(parameter, parent)
            : "report".equals(Meta.kind(parameter.getFormId())) ? new kd.bos.mvc.report.ReportView(parameter, parent)
            : HostBillView.isBillView(parameter) ? new HostBillView(parameter, parent)
            : new HostView(parameter, parent);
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
        PAGES.put(view.getPageId(), view);
        HostLog.record("form shown " + parameter.getFormId()
            + (parameter.getCustomParams().isEmpty() ? "" : " " + parameter.getCustomParams())
            + (parameter.getStatus() == kd.bos.bill.OperationStatus.ADDNEW ? "" : " [" + parameter.getStatus() + "]"));
        EventObject e = new EventObject(view);
        view.plugins.forEach(AbstractFormPlugin::initialize);
        view.plugins.forEach(p -> p.registerListener(e));
        if ("param".equals(Meta.kind(parameter.getFormId()))) {
            view.loadParameters();
        }
        if (parameter instanceof kd.bos.parameter.ParameterShowParameter) {
            view.loadSystemParameters();
        }
        if (parameter.getPkId() != null) {
            kd.bos.dataentity.entity.DynamicObject data = Orm.loadSingle(parameter.getFormId(), parameter.getPkId());
            if (data == null) {
                throw new IllegalArgumentException("no " + parameter.getFormId() + " row " + parameter.getPkId());
            }
            view.model.setDataEntity(data);
            view.plugins.forEach(p -> p.afterLoadData(e));
        } else {
            view.plugins.forEach(p -> p.afterCreateNewData(e));
        }
        view.plugins.forEach(p -> p.beforeBindData(e));
        view.plugins.forEach(p -> p.afterBindData(e));
        HostList.afterOpen(view);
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

    /** A system parameter form: the stored values of its cloud, app, org view, org and account book. */
    private void loadSystemParameters() {
        model.setParameterContext(parameter.getCustomParams());
        String json = kd.bos.param.ParameterReader.loadSystemParameter(model.getParamCloudId(), model.getParamAppId(),
            model.getViewType(), model.getOrgId(), model.getAcctBookId());
        if (json != null) {
            HostLog.record("parameters loaded " + json);
            com.alibaba.fastjson.JSONObject values = com.alibaba.fastjson.JSON.parseObject(json);
            for (IDataEntityProperty p : model.getDataEntityType().getProperties()) {
                if (values.containsKey(p.getName()) && !(p instanceof ICollectionProperty) && !"id".equals(p.getName())) {
                    model.getDataEntity().set(p.getName(), HostModel.convert(p, values.get(p.getName())));
                }
            }
        }
    }

    /** The open view with a page id (embedded ones too), or null. */
    public static HostView page(String pageId) {
        return pageId == null ? null : PAGES.get(pageId);
    }

    /** The last opened view of a form that is still open, or null. */
    public static HostView latest(String formId) {
        HostView found = null;
        for (HostView v : PAGES.values()) {
            if (v.getEntityId().equals(formId) && (found == null || v.order > found.order)) {
                found = v;
            }
        }
        return found;
    }

    /** Puts an open view in front for one action and back where it was after it. */
    public static void inFront(HostView view, Runnable action) {
        OPEN.push(view);
        try {
            action.run();
        } finally {
            OPEN.removeFirstOccurrence(view);
        }
    }

    public IFormView getViewNoPlugin(String pageId) {
        return page(pageId);
    }

    public IFormView getView(String pageId) {
        return page(pageId);
    }

    /** The rows selected in the form's bill list. */
    public kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() {
        return this.<kd.bos.list.BillList>getControl(HostList.LIST).getSelectedRows();
    }

    public void clearSelection() {
        this.<kd.bos.list.BillList>getControl(HostList.LIST).clearSelection();
    }

    public void refresh() {
        this.<kd.bos.list.BillList>getControl(HostList.LIST).refresh();
    }

    /**
     * The body is empty in this stub. The platform's view sends the given view's pending client
     * actions with the response; here nothing is sent.
     */
    public void sendFormAction(IFormView view) {
    }

    public void showFieldTips(List<kd.bos.form.FieldTip> tips) {
        for (kd.bos.form.FieldTip tip : tips) {
            HostLog.record("field tip " + tip);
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

    /** The controls made so far, by key. */
    public Map<String, Control> controls() {
        return controls;
    }

    /** The control class the form's metadata names for a key ("controls": {"key": "TreeView"}), else a button. */
    private Control newControl(String key) {
        com.alibaba.fastjson.JSONObject m = Meta.get(parameter.getFormId());
        String cls = m == null || m.getJSONObject("controls") == null ? null : m.getJSONObject("controls").getString(key);
        if (cls == null) {
            return new Button();
        }
        for (String pkg : new String[] {"", "kd.bos.form.control.", "kd.bos.form.container.", "kd.bos.form.field."}) {
            try {
                return (Control) Class.forName(pkg + cls).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // try the next package
            }
        }
        throw new IllegalStateException("no control class " + cls);
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            Control c = newControl(k);
            c.setKey(k);
            c.setView(this);
            return c;
        });
    }

    public boolean isClosed() {
        return closed;
    }

    public void showForm(FormShowParameter parameter) {
        // a page that is still open comes to the front instead of opening twice
        HostView shown = PAGES.get(parameter.getPageId());
        if (shown != null) {
            OPEN.remove(shown);
            OPEN.push(shown);
            HostLog.record("form activated " + parameter.getFormId());
            return;
        }
        // a form shown from another one works in the other's app
        if (parameter.getAppId() == null && this.parameter.getAppId() != null) {
            parameter.setAppId(this.parameter.getAppId());
        }
        HostView child = open(parameter, this);
        // a form shown in a container of this one stays inside it: this form keeps the front
        if (parameter.getOpenStyle().getShowType() == kd.bos.form.ShowType.InContainer) {
            OPEN.remove(child);
            HostLog.record("form " + parameter.getFormId() + " shown in " + parameter.getOpenStyle().getTargetKey());
        }
    }

    public void showTipNotification(String msg) {
        HostLog.record("notification[tip] " + msg);
    }

    /**
     * The delay is ignored in this stub. The platform keeps the tip on screen for that delay; here
     * only the message is logged.
     */
    public void showTipNotification(String msg, Integer delay) {
        showTipNotification(msg);
    }

    public void showErrorNotification(String msg) {
        HostLog.record("notification[error] " + msg);
    }

    public void showSuccessNotification(String msg) {
        HostLog.record("notification[success] " + msg);
    }

    /**
     * The millis argument is ignored in this stub, which only logs the message. The platform uses
     * it to set how long the notification stays on screen.
     */
    public void showSuccessNotification(String msg, int millis) {
        showSuccessNotification(msg);
    }

    public void showMessage(String msg) {
        HostLog.record("message " + msg);
    }

    public void showMessage(String title, String msg, kd.bos.form.MessageTypes type) {
        HostLog.record("message[" + type + "] " + title + ": " + msg);
    }

    public void showErrMessage(String msg, String title) {
        HostLog.record("error message " + title + ": " + msg);
    }

    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        pendingConfirm = listener;
        HostLog.record("confirm " + msg + " [" + options + "]");
    }

    /**
     * The confirm type is dropped in this stub. The platform uses it to choose the kind of dialog
     * shown; here only the message and options are logged.
     */
    public void showConfirm(String msg, MessageBoxOptions options, kd.bos.form.ConfirmTypes type, ConfirmCallBackListener listener) {
        showConfirm(msg, options, listener);
    }

    /**
     * The detail text, confirm type and button names are dropped in this stub. The platform shows
     * the detail and the custom button captions in the dialog.
     */
    public void showConfirm(String msg, String detail, MessageBoxOptions options, kd.bos.form.ConfirmTypes confirmType,
        ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        showConfirm(msg, options, listener);
    }

    public void showLoading(kd.bos.dataentity.entity.LocaleString text) {
        HostLog.record("loading shown " + text.getLocaleValue());
    }

    public void hideLoading() {
        HostLog.record("loading hidden");
    }

    /** The user answers the pending confirm; its plug-in hears the answer. */
    public void answer(MessageBoxResult result) {
        ConfirmCallBackListener listener = pendingConfirm;
        if (listener == null) {
            throw new IllegalStateException("no confirm is pending");
        }
        pendingConfirm = null;
        // a confirm an operation showed: the operation hears the answer
        if (listener.getPlugin() instanceof kd.bos.form.operate.FormOperate) {
            HostOperation.confirmed(this, (kd.bos.form.operate.FormOperate) listener.getPlugin(), result);
            return;
        }
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, listener.getCallBackId(), result);
        for (AbstractFormPlugin p : plugins) {
            if (listener.getPlugin() == null || listener.getPlugin() == p) {
                p.confirmCallBack(e);
            }
        }
    }

    /**
     * This stub only logs the keys. The platform hides or shows those controls on the client; here
     * no control or view state changes.
     */
    public void setVisible(Boolean visible, String... keys) {
        HostLog.record((visible ? "shown " : "hidden ") + String.join(",", keys));
    }

    /**
     * This stub only logs the keys. The platform enables or locks those controls on the client;
     * here nothing changes.
     */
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
        PAGES.remove(getPageId());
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

    /** The view's services: the client proxy records what the plug-in asks of the browser. */
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> cls) {
        if (cls == IDataModel.class) {
            return (T) model;
        } else if (cls == IPageCache.class) {
            return (T) getPageCache();
        } else if (cls == kd.bos.form.IClientViewProxy.class) {
            return (T) new kd.bos.form.IClientViewProxy() {
                public void addAction(String action, Object param) {
                    HostLog.record("client action " + action + " " + param);
                    if ("download".equals(action)) {
                        WebHost.remember("download", param);
                    }
                    if ("closeWindow".equals(action) && param instanceof Map && page((String) ((Map<?, ?>) param).get("pageId")) != null) {
                        page((String) ((Map<?, ?>) param).get("pageId")).close();
                    }
                }

                public void invokeControlMethod(String key, String method, Object... args) {
                    HostLog.record("client call " + key + "." + method + " " + kd.bos.dataentity.serialization.SerializationUtils.toJsonString(args));
                    if (getControl(key) instanceof kd.bos.form.control.PrintDesigner) {
                        ((kd.bos.form.control.PrintDesigner) getControl(key)).invoke(method, args);
                    }
                }
            };
        }
        return kd.bos.service.ServiceFactory.getService(cls);
    }

    public void download(String url) {
        HostLog.record("download " + url);
        WebHost.remember("download", url);
    }

    public void openUrl(String url) {
        HostLog.record("url opened " + url);
        // the script can follow the link: ${openedUrl} (or ${url})
        WebHost.remember("openedUrl", url);
        WebHost.remember("url", url);
    }

    /**
     * The body is empty in this stub. The platform pushes the named field's or control's current
     * value to the client; here a plug-in calling this has no effect.
     */
    public void updateView(String key) {
    }

    /** Runs an operation of the form; a parameter form's save stores its fields as public parameters. */
    public void invokeOperation(String operationKey) {
        if ("donothing".equals(operationKey)) {
            return;
        }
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
        if (HostOperation.run(this, operationKey) || HostList.operation(this, operationKey) || HostBill.operation(this, operationKey)) {
            return;
        }
        throw new UnsupportedOperationException("operation " + operationKey + " on " + parameter.getFormId());
    }
}
