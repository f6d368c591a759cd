/*
 * Drives a modal form for creating a business early-warning object. Save and five plugin buttons
 * get click listeners, and the data-source lookup gets a before-select listener. A plugin button
 * opens an editor seeded with that field's current plugin list, and closedCallBack writes the
 * edited list back as JSON into the same field. Picking a data source fills in its business
 * application, changing the application clears the data source, and the data-source lookup is
 * filtered by the chosen application. On save, checkFields validates the values read through
 * EarlyWarnHolder, then the metadata is written, "success" is returned to the parent and the form
 * closes.
 */
package kd.bos.designer.earlywarn.warn;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.designer.earlywarn.utils.LogUtils;
import kd.bos.designer.earlywarn.warn.kit.IdePluginKit;
import kd.bos.designer.earlywarn.warn.widget.EarlyWarnHolder;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.earlywarn.warn.EarlyWarnElement;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warn.EarlyWarnWriter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;
import kd.bos.util.StringUtils;

/**
 * Description 新建业务预警表单插件
 */
public class EarlyWarnNewPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * 数据源字段的key
     */
    private static final String DATA_SOURCE = "data_source";

    /**
     * Resource project name passed to every ResManager.loadKDString call in this class to load the
     * localised tip and log texts.
     */
    private static final String BOS_EARLYWARN = "bos-designer-plugin";
    
    private static final String BTN_SAVE = "btn_save";

    private static final String FORM_NUMBER = "warn_earlywarn_new";

    /**
     * Custom-parameter key written by show and read back in afterCreateNewData to preselect the
     * application.
     */
    private static final String FORM_PARAM_BIZ_APP_ID = "bizAppId";
    
    private static final String BIZ_APP = "biz_app";

    /**
     * Wrapper around the form model that checkFields and doSave read values from and build
     * EarlyWarnMetadata with.
     */
    private EarlyWarnHolder modelHolder;
    
    @Override
    public void initialize() {
        super.initialize();
        
        // Built in initialize so it exists before any click, and therefore any save, can use it.
        this.modelHolder = new EarlyWarnHolder(getModel());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The control may be absent from the form, in which case the lookup is simply left
        // unfiltered.
        BasedataEdit dataSourceEdit = getView().getControl(DATA_SOURCE);
        if (dataSourceEdit != null) {
            dataSourceEdit.addBeforeF7SelectListener(this);
        }
        // Apart from btn_save, a key here is acted on in click only if EarlyWarnHolder.PLUGINS
        // contains it.
        addClickListeners(new String[] { BTN_SAVE, "plugin_get_data",
                "plugin_write_out", "plugin_message_compiler",
                "plugin_message_handler", "plugin_custom_receiver" });
    }
    
    @Override
	public void click(EventObject e) {
		super.click(e);
		Control control = (Control) e.getSource();
		String key = control.getKey();
		if (BTN_SAVE.equals(key)) {
			doSave();
			return;
		}
		// The button key is also the model field holding that plugin list and the callback action
		// id, which lets closedCallBack know which field to update.
		if (EarlyWarnHolder.PLUGINS.contains(key)) {
		    Object val = this.getModel().getValue(key);
		    List<?> plugins = IdePluginKit.getPluginsArray(val);
		    String formId = getView().getFormShowParameter().getFormId();
		    FormShowParameter showParam = IdePluginKit.buildShowParams(formId, plugins, new CloseCallBack(this, key));
		    this.getView().showForm(showParam);
		}
	}

    /**
     * 监听数据源及业务应用属性值改变
     * 
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String changeName = e.getProperty().getName();
        if (DATA_SOURCE.equals(changeName)) {
            // Only the first change-set entry is read, the field being a single header value.
            Object newValue = e.getChangeSet()[0].getNewValue();
            if (newValue instanceof DynamicObject) {
                // The chosen entity's number is looked up in bos_entityobject, loading only
                // bizAppId, and that application is copied into biz_app.
                String newNumber = (String) ((DynamicObject) newValue).get("number");
                DynamicObject newObject = BusinessDataServiceHelper.loadSingleFromCache("bos_entityobject", "bizAppId",
                        new QFilter[]{new QFilter("number", "=", newNumber)});
                DynamicObject appInfo = (DynamicObject) newObject.get("bizAppId");
                this.getModel().setValue(BIZ_APP, appInfo);
            }
        } else if (BIZ_APP.equals(changeName)) {
            Object oldValue = e.getChangeSet()[0].getOldValue();
            // A null old value means the application is being set for the first time, so an
            // existing data source is kept; switching from one application to another clears it.
            if (oldValue != null) {
                this.getModel().setValue(DATA_SOURCE, null);
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        Object bizapp = this.getModel().getValue(BIZ_APP);
        // With no application chosen, no filter is added and the lookup is not restricted by
        // application.
        if (bizapp != null) {
            String appid = (String) ((DynamicObject) bizapp).get("id");
            if (DATA_SOURCE.equals(e.getProperty().getName())) {
                ListShowParameter paramter = (ListShowParameter) e.getFormShowParameter();
                ListFilterParameter filterParam = paramter.getListFilterParameter();
                List<QFilter> qfilters = filterParam.getQFilters();
                QFilter qfilter = new QFilter("bizappid", "=", appid);
                // An existing filter gets the application condition combined into its first entry
                // through and; otherwise the condition becomes the only filter.
                if (!qfilters.isEmpty()) {
                    qfilters.get(0).and(qfilter);
                } else {
                    qfilters.add(qfilter);
                }
                // Extra parameters passed to the lookup list along with the application id.
                paramter.setCustomParam("pagetype", "extend");
                paramter.setCustomParam("refappid", appid);
            }
        }
    }

    /**
     * 保存预警对象并通知父页面
     */
    private void doSave() {
        // Any failed check has already shown a tip, so the form stays open with nothing saved.
        if (!checkFields()) {
            return;
        }
        
		EarlyWarnMetadata meta = modelHolder.buildMeta();
		EarlyWarnWriter.save(meta);
        IFormView view = getView();
        // The parent's close callback receives "success" only after the write, which tells it a
        // new object exists.
        view.returnDataToParent("success");
        view.close();
        
        // An operation log entry against warn_earlywarn is added only after a successful save.
        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setOpName(ResManager.loadKDString("保存", "EarlyWarnNewPlugin_14", BOS_EARLYWARN, new Object[0]));
        logInfo.setOpDescription(ResManager.loadKDString("保存成功。", "EarlyWarnNewPlugin_15", BOS_EARLYWARN, new Object[0]));
        logInfo.setBizObjID("warn_earlywarn");
        LogUtils.addLog(getView(), logInfo);
    }

    /**
     * 字段校验
     * 
     * @return
     */
    private boolean checkFields() {
		EarlyWarnHolder proxy = this.modelHolder;
	    String number = proxy.getNumber();
	    // The number is required and must not already be taken, as checked through
	    // EarlyWarnMetaServicHelper.exists.
	    if (StringUtils.isEmpty(number)) {
	        this.getView().showTipNotification(ResManager.loadKDString("请填写业务预警对象编码。", "EarlyWarnNewPlugin_0", BOS_EARLYWARN, new Object[0]));
	        return false;
	    } else if (EarlyWarnMetaServicHelper.exists(number)) {
	        this.getView().showTipNotification(ResManager.loadKDString("该编码已经被其他业务对象使用。", "EarlyWarnNewPlugin_1", BOS_EARLYWARN, new Object[0]));
	        return false;
	    }

        Object app = proxy.getBizApp();
        if (null == app) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择业务预警所属应用。", "EarlyWarnNewPlugin_2", BOS_EARLYWARN, new Object[0]));
            return false;
        }

        OrmLocaleValue name = proxy.getName();
        // The name must be non-blank in the current locale, and a missing value object counts as
        // blank.
        if (null == name || StringKit.isBlank(name.getLocaleValue())) {
            this.getView().showTipNotification(ResManager.loadKDString("请填写业务对象名称。", "EarlyWarnNewPlugin_3", BOS_EARLYWARN, new Object[0]));
            return false;
        }
        Object dataSource = proxy.getDataSource();
        // Metadata is built here only for validation; doSave builds it again before writing.
        EarlyWarnMetadata meta = proxy.buildMeta();
		EarlyWarnElement element = meta.getWarnElement();
        // Either a data-source field value or at least one registered data-source plugin is
        // required.
        if (null == dataSource && element.getDataSources().isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请设置数据源或注册数据源插件。", "EarlyWarnNewPlugin_4", BOS_EARLYWARN, new Object[0]));
            return false;
        }
        // A custom condition form is accepted only together with data-source plugins.
        if (StringKit.isNotBlank(element.getConditionFormId()) && element.getDataSources().isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("自定义条件表单需要与数据源插件配合使用，请注册数据源插件。", "EarlyWarnNewPlugin_5", BOS_EARLYWARN ,new Object[0]));
            return false;
        }
        if (!element.getDataSources().isEmpty()) {
            // Each plugin category allows any number of entries but at most one enabled: two
            // entries with one enabled give a count of 1 and pass, while two enabled give 2 and
            // are rejected.
            long enablePluginCount = element.getDataSources().stream().filter(d -> d.isEnabled()).count();
            if (enablePluginCount > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("数据源插件为单插件机制，只能有一个插件生效。", "EarlyWarnNewPlugin_6", BOS_EARLYWARN ,new Object[0]));
                return false;
            }
            try {
                // Called only to make the element resolve the plugin; the result is discarded, and
                // a RuntimeException is reported as the class not implementing
                // IEarlyWarnDataSource.
                element.getDataSource();
            } catch (RuntimeException e) {
                this.getView().showTipNotification(ResManager.loadKDString("数据源插件需要实现或继承自IEarlyWarnDataSource接口。", "EarlyWarnNewPlugin_7", BOS_EARLYWARN ,new Object[0]));
                return false;
            }
        }
        if (!element.getWriteOuts().isEmpty()) {
            // Same one-enabled rule and resolution check as for data sources, here for the
            // write-out plugins.
            long enablePluginCount = element.getWriteOuts().stream().filter(d -> d.isEnabled()).count();
            if (enablePluginCount > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("数据写出插件为单插件机制，只能有一个插件生效。", "EarlyWarnNewPlugin_8", BOS_EARLYWARN ,new Object[0]));
                return false;
            }
            try {
                element.getWriteOutPlugIn();
            } catch (RuntimeException e) {
                this.getView().showTipNotification(ResManager.loadKDString("数据写出插件需要实现或继承自IEarlyWarnWriteOut接口。", "EarlyWarnNewPlugin_9", BOS_EARLYWARN ,new Object[0]));
                return false;
            }
        }
        if (!element.getMessageCompilers().isEmpty()) {
            // Same rule for message compilers, resolved through getMessageCompiler.
            long enablePluginCount = element.getMessageCompilers().stream().filter(d -> d.isEnabled()).count();
            if (enablePluginCount > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("消息编译插件为单插件机制，只能有一个插件生效。", "EarlyWarnNewPlugin_10", BOS_EARLYWARN ,new Object[0]));
                return false;
            }
            try {
                element.getMessageCompiler();
            } catch (RuntimeException e) {
                this.getView().showTipNotification(ResManager.loadKDString("消息编译需要实现或继承自IEarlyWarnMessageCompiler接口。", "EarlyWarnNewPlugin_11", BOS_EARLYWARN ,new Object[0]));
                return false;
            }
        }
        if (!element.getMessageHandlers().isEmpty()) {
            // Same rule for message handlers, resolved through getMessageHandler.
            long enablePluginCount = element.getMessageHandlers().stream().filter(d -> d.isEnabled()).count();
            if (enablePluginCount > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("消息处理插件为单插件机制，请检查。", "EarlyWarnNewPlugin_12", BOS_EARLYWARN ,new Object[0]));
                return false;
            }
            try {
                element.getMessageHandler();
            } catch (RuntimeException e) {
                this.getView().showTipNotification(ResManager.loadKDString("消息处理插件需要实现或继承自IEarlyWarnMessageHandler接口。", "EarlyWarnNewPlugin_13", BOS_EARLYWARN ,new Object[0]));
                return false;
            }
        }
        // Reached only when every check above has passed.
        return true;
    }
    
    /**
     * 打开表单时设置所属应用
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Set by show; when empty, the user must pick the application before saving.
        String bizAppId = (String) this.getView().getFormShowParameter().getCustomParam(FORM_PARAM_BIZ_APP_ID);
        if (StringUtils.isNotEmpty(bizAppId)) {
            // The application is set from its id string, and because the old value is null,
            // propertyChanged leaves the data source alone.
            this.getModel().setValue(BIZ_APP, bizAppId);
        }
    }

	/**
	 * 弹窗回调
	 * 
	 * @param e
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		String actionId = e.getActionId();
        Object returnData = e.getReturnData();
		// A dialog closed without returning data produces null and leaves the field unchanged.
		if (StringUtils.isEmpty(actionId) || null == returnData) {
			return;
		}
		if (!EarlyWarnHolder.PLUGINS.contains(actionId)) {
			return;
		}
	    // The editor's result is read as a map whose "value" entry is the list of plugin maps, and
	    // it is stored as JSON in the field named by actionId.
	    Map<String, Object> dataMap = (Map<String, Object>) returnData;
	    List<Map<String, Object>> plugins = (List<Map<String, Object>>) dataMap.get("value");
        this.getModel().setValue(actionId, IdePluginKit.getJson(plugins));
	}

    /**
     * Builds, but does not open, the modal parameter for this form; the caller shows it, and the
     * given callback later receives "success" after a save.
     */
    public static FormShowParameter show(String bizAppId, CloseCallBack callBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM_NUMBER);
        parameter.setCustomParam(FORM_PARAM_BIZ_APP_ID, bizAppId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(callBack);
        return parameter;
    }

}
