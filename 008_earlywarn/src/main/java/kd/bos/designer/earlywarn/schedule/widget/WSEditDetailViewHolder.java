/*
 * Holds the basic-information part of the warn schedule editor: number, name, application, early
 * warn, its data source and the monitoring period. init loads a WarnScheduleMetadata into the
 * model and the page cache, checkData validates the entered values, and assemble writes them back
 * to the metadata. The schedule id and the period live only in the page cache; the monitor_period
 * field holds just the description built from the cached period.
 */
package kd.bos.designer.earlywarn.schedule.widget;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.designer.earlywarn.schedule.bo.WSPeriodBo;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;

/**
 * 监控方案基本信息：编码、名称、所属应用、业务预警对象及其数据源、监控周期
 */
public class WSEditDetailViewHolder {

    private static final String NUMBER = "number";
    private static final String NAME = "name";
    private static final String BIZ_APP = "biz_app";
    private static final String EARLY_WARN = "early_warn";
    private static final String DATA_SOURCE = "data_source";
    private static final String MONITOR_PERIOD = "monitor_period";
    private static final String CACHE_ID = "warnScheduleMetaId";
    private static final String CACHE_PERIOD = "monitorPeriod";
    private static final String BOS_EARLYWARN = "bos-designer-plugin";

    private final IFormView view;
    private final IDataModel model;
    private final IPageCache pageCache;

    public WSEditDetailViewHolder(IFormView view, IDataModel model, IPageCache pageCache) {
        this.view = view;
        this.model = model;
        this.pageCache = pageCache;
    }

    public void init(WarnScheduleMetadata meta) {
        WarnSchedule schedule = meta.getWarnSchedule();
        // The id is kept in the cache because the form has no field for it; getId and assemble
        // read it back.
        pageCache.put(CACHE_ID, meta.getId());
        // The period is cached as JSON and parsed again by getMonitorPeriod each time it is
        // needed.
        pageCache.put(CACHE_PERIOD, JSON.toJSONString(schedule.getMonitorPeriod()));
        model.beginInit();
        try {
            model.setValue(NUMBER, meta.getNumber());
            model.setValue(NAME, meta.getName().getLocaleValue());
            // Blank ids are set as null so the base data fields stay empty instead of pointing at
            // an empty key.
            model.setValue(BIZ_APP, StringKit.isBlank(schedule.getBizAppId()) ? null : schedule.getBizAppId());
            model.setValue(EARLY_WARN, StringKit.isBlank(schedule.getEarlyWarnId()) ? null : schedule.getEarlyWarnId());
            // The data source field shows the entity number derived from the early warn, not a
            // stored value.
            model.setValue(DATA_SOURCE, dataSourceNumber(schedule.getEarlyWarnId()));
            model.setValue(MONITOR_PERIOD, getMonitorPeriod().describe());
        } finally {
            model.endInit();
        }
        // Marks the freshly loaded values as unchanged, so only later edits count as changes.
        model.setDataChanged(false);
    }

    public boolean checkData() {
        // Checks run in order and only the first failure is shown.
        String tip = null;
        if (StringKit.isBlank(getNumber())) {
            tip = ResManager.loadKDString("请填写监控方案编码。", "WSEditDetailViewHolder_0", BOS_EARLYWARN);
        } else if (QueryServiceHelper.exists("bos_warnschedule",
                new QFilter[] {new QFilter(NUMBER, "=", getNumber()).and(new QFilter("id", "!=", getId()))})) {
            // The uniqueness query excludes this schedule's own id, so an existing schedule can be
            // saved again under its own number.
            tip = ResManager.loadKDString("该编码已经被其他监控方案使用。", "WSEditDetailViewHolder_1", BOS_EARLYWARN);
        } else if (StringKit.isBlank(StringKit.toSafeString(model.getValue(NAME)))) {
            tip = ResManager.loadKDString("请填写监控方案名称。", "WSEditDetailViewHolder_2", BOS_EARLYWARN);
        } else if (StringKit.isBlank(getBizAppId())) {
            tip = ResManager.loadKDString("请选择所属应用。", "WSEditDetailViewHolder_3", BOS_EARLYWARN);
        } else if (StringKit.isBlank(getEarlyWarn())) {
            tip = ResManager.loadKDString("请选择监控方案对应的业务预警对象。", "WSEditDetailViewHolder_4", BOS_EARLYWARN);
        } else if (getMonitorPeriod().isEmpty()) {
            tip = ResManager.loadKDString("请设置监控周期。", "WSEditDetailViewHolder_5", BOS_EARLYWARN);
        }
        if (tip != null) {
            view.showTipNotification(tip);
        }
        return tip == null;
    }

    public void assemble(WarnScheduleMetadata meta) {
        // The id comes from the page cache, so assembling after init keeps the loaded schedule's
        // identity.
        meta.setId(getId());
        meta.setNumber(getNumber());
        // The name is stored trimmed, as a LocaleString built from the single displayed value.
        meta.setName(new LocaleString(StringKit.toSafeString(model.getValue(NAME)).trim()));
        WarnSchedule schedule = meta.getWarnSchedule();
        schedule.setBizAppId(getBizAppId());
        schedule.setEarlyWarnId(getEarlyWarn());
        // The period passes through WSPeriodBo, so only its four keys are saved.
        schedule.setMonitorPeriod(getMonitorPeriod().toMap());
    }

    public String getId() {
        return pageCache.get(CACHE_ID);
    }

    private String getNumber() {
        return StringKit.toSafeString(model.getValue(NUMBER)).trim();
    }

    public String getBizAppId() {
        // Base data values are read as the text of their primary key; an empty field yields an
        // empty string.
        return pk(model.getValue(BIZ_APP));
    }

    public String getDataSource() {
        return StringKit.toSafeString(model.getValue(DATA_SOURCE));
    }

    public String getEarlyWarn() {
        return pk(model.getValue(EARLY_WARN));
    }

    @SuppressWarnings("unchecked")
    public WSPeriodBo getMonitorPeriod() {
        String json = pageCache.get(CACHE_PERIOD);
        // A blank cache entry gives an empty period, which isEmpty reports as unset.
        return WSPeriodBo.fromMap(StringKit.isBlank(json) ? null : JSON.parseObject(json, Map.class));
    }

    public void changeEarlyWarn(DynamicObject earlyWarn) {
        // A cleared early warn leaves the data source field empty.
        model.setValue(DATA_SOURCE, dataSourceNumber(earlyWarn == null ? null : StringKit.toSafeString(earlyWarn.getPkValue())));
    }

    public void changeMonitorPeriod(Map<String, Object> period) {
        WSPeriodBo bo = WSPeriodBo.fromMap(period);
        // The map is normalized before caching, and the field shows the matching description.
        pageCache.put(CACHE_PERIOD, JSON.toJSONString(bo.toMap()));
        model.setValue(MONITOR_PERIOD, bo.describe());
    }

    /**
     * 预警对象的数据源（实体）编码；对象不存在或由数据源插件取数时为空
     */
    static String dataSourceNumber(String earlyWarnId) {
        // Chain: early warn id to its metadata, to the data source id, to the bos_entityobject
        // row, to that row's number; a blank or missing link anywhere gives an empty string.
        EarlyWarnMetadata meta = StringKit.isBlank(earlyWarnId) ? null : EarlyWarnMetaServicHelper.loadMetaById(earlyWarnId, false);
        String dataSourceId = meta == null ? "" : meta.getWarnElement().getDataSourceId();
        DynamicObject entity = StringKit.isBlank(dataSourceId) ? null
                : BusinessDataServiceHelper.loadSingle(dataSourceId, "bos_entityobject");
        return entity == null ? "" : entity.getString(NUMBER);
    }

    private static String pk(Object value) {
        // Any value that is not a DynamicObject, including null, maps to an empty string.
        return value instanceof DynamicObject ? StringKit.toSafeString(((DynamicObject) value).getPkValue()) : "";
    }
}
