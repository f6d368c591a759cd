/*
 * Holds the condition part of the warn schedule editor: the filter grid over the data source
 * entity and an optional custom condition form embedded in a container. The page cache keeps the
 * selected early warn number and the embedded form's page id. show writes both entries and the
 * other methods read them back. init or changeEarlyWarn must therefore run before
 * initFilterGridData, checkData and assemble, which find the early warn and the custom form only
 * through the cache.
 */
package kd.bos.designer.earlywarn.schedule.widget;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.earlywarn.warnschedule.WarnCondition;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.FilterGrid;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;

/**
 * 监控方案的预警条件：数据源上的过滤条件，及预警对象自定义条件表单（嵌在 container_custom_form 中）的取值
 */
public class WSEditConditionViewHolder {

    private static final String FILTER_GRID = "filtergridap";
    private static final String CUSTOM_CONTAINER = "container_custom_form";
    /**
     * Page cache keys: the early warn number, and the page id of the embedded custom form, which
     * is null when no form is shown.
     */
    private static final String CACHE_NUMBER = "earlyWarnNumber";
    private static final String CACHE_CUSTOM_PAGE = "customConditionPageId";
    private static final String BOS_EARLYWARN = "bos-designer-plugin";

    private final IFormView view;
    private final IPageCache pageCache;

    public WSEditConditionViewHolder(IFormView view, IPageCache pageCache) {
        this.view = view;
        this.pageCache = pageCache;
    }

    public void init(WarnScheduleMetadata meta, CloseCallBack callBack) {
        String earlyWarnId = meta.getWarnSchedule().getEarlyWarnId();
        // A blank id means no early warn is chosen; show then clears the cache and embeds nothing.
        EarlyWarnMetadata earlyWarn = StringKit.isBlank(earlyWarnId) ? null : EarlyWarnMetaServicHelper.loadMetaById(earlyWarnId, false);
        // The saved custom condition JSON is passed along so the embedded form is filled with it.
        show(earlyWarn, meta.getWarnSchedule().getWarnCondition().getCustomCondition(), callBack);
    }

    public void initFilterGridData(FilterCondition condition) {
        FilterGrid grid = view.getControl(FILTER_GRID);
        // The entity comes from the early warn recorded in the page cache, so it reflects the last
        // show call; with none cached the entity number is empty.
        grid.setEntityNumber(WSEditDetailViewHolder.dataSourceNumber(earlyWarnId()));
        grid.setFilterCondition(condition);
    }

    /**
     * 预警对象须属于方案的应用，过滤条件的字段须是数据源的字段
     */
    public boolean checkData(String bizAppId) {
        EarlyWarnMetadata earlyWarn = earlyWarn();
        // The application check is skipped when no early warn is cached or no application id is
        // given.
        if (earlyWarn != null && StringKit.isNotBlank(bizAppId) && !bizAppId.equals(earlyWarn.getBizappId())) {
            view.showTipNotification(ResManager.loadKDString("业务预警对象不属于方案所属应用。", "WSEditConditionViewHolder_0", BOS_EARLYWARN));
            return false;
        }
        FilterGrid grid = view.getControl(FILTER_GRID);
        String entity = grid.getEntityNumber();
        // Each filter row's field must resolve on the grid's entity; a blank entity fails any row,
        // while a grid with no rows passes.
        for (FilterCondition.FilterRow row : grid.getFilterCondition().getFilterRow()) {
            if (StringKit.isBlank(entity) || field(EntityMetadataCache.getDataEntityType(entity), row.getFieldName()) == null) {
                view.showTipNotification(ResManager.loadKDString("过滤条件的字段不在数据源中：", "WSEditConditionViewHolder_1", BOS_EARLYWARN)
                        + row.getFieldName());
                return false;
            }
        }
        return true;
    }

    /**
     * 数据源的字段；带点的名称经引用对象取其字段（如 inspector.name），同列表的过滤条件
     */
    private static IDataEntityProperty field(IDataEntityType type, String name) {
        // Splits at the first dot only: inspector.name.x gives inspector and name.x, and the rest
        // is resolved recursively on the referenced type.
        String[] path = name.split("\\.", 2);
        IDataEntityProperty p = type.getProperties().get(path[0]);
        // A plain name returns the property, or null if it is absent; a dotted name whose first
        // part is missing or not complex returns null.
        if (path.length == 1 || !(p instanceof IComplexProperty)) {
            return path.length == 1 ? p : null;
        }
        return field(((IComplexProperty) p).getComplexType(), path[1]);
    }

    public void assemble(WarnScheduleMetadata meta) {
        WarnCondition condition = meta.getWarnSchedule().getWarnCondition();
        // The filter condition is always taken from the grid, even when no custom form is shown.
        condition.setFilterCondition(view.<FilterGrid>getControl(FILTER_GRID).getFilterCondition());
        IFormView custom = view.getView(pageCache.get(CACHE_CUSTOM_PAGE));
        // With no embedded form the custom condition is set to null, replacing any value the
        // loaded schedule had.
        if (custom == null) {
            condition.setCustomCondition(null);
            return;
        }
        Map<String, Object> values = new LinkedHashMap<>();
        for (IDataEntityProperty p : custom.getModel().getDataEntityType().getProperties()) {
            Object v = custom.getModel().getValue(p.getName());
            // Skips the id, null values and Iterable values such as entry collections; base data
            // is stored by primary key, so the JSON holds only simple values.
            if (!"id".equals(p.getName()) && v != null && !(v instanceof Iterable)) {
                values.put(p.getName(), v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
        }
        // show later writes this JSON back into the custom form, one key per field.
        condition.setCustomCondition(JSON.toJSONString(values));
    }

    public void changeEarlyWarn(String number, CloseCallBack callBack) {
        // Here the early warn is looked up by number, whereas init looks it up by id.
        EarlyWarnMetadata earlyWarn = StringKit.isBlank(number) ? null : EarlyWarnMetaServicHelper.loadMetaByNumber(number, false);
        // Custom values of the previous early warn are not carried over.
        show(earlyWarn, null, callBack);
        // Runs after show so that earlyWarnId reads the new number from the cache; the filter is
        // reset because old fields may not exist on the new data source.
        initFilterGridData(new FilterCondition());
    }

    private EarlyWarnMetadata earlyWarn() {
        String number = pageCache.get(CACHE_NUMBER);
        return StringKit.isBlank(number) ? null : EarlyWarnMetaServicHelper.loadMetaByNumber(number, false);
    }

    private String earlyWarnId() {
        EarlyWarnMetadata earlyWarn = earlyWarn();
        return earlyWarn == null ? null : earlyWarn.getId();
    }

    /**
     * 记下预警对象；有自定义条件表单时把它嵌进容器，并填入已保存的取值
     */
    private void show(EarlyWarnMetadata earlyWarn, String customCondition, CloseCallBack callBack) {
        // Both cache entries are reset first, so after an early warn without a custom form,
        // assemble finds no page and stores no custom condition.
        pageCache.put(CACHE_NUMBER, earlyWarn == null ? null : earlyWarn.getNumber());
        pageCache.put(CACHE_CUSTOM_PAGE, null);
        String formId = earlyWarn == null ? "" : earlyWarn.getWarnElement().getConditionFormId();
        // The condition form id is loaded as a bos_entityobject row to get its form number; a
        // blank id or a missing row leaves the container empty.
        DynamicObject form = StringKit.isBlank(formId) ? null : BusinessDataServiceHelper.loadSingle(formId, "bos_entityobject");
        if (form == null) {
            return;
        }
        FormShowParameter param = new FormShowParameter();
        param.setFormId(form.getString("number"));
        // The form opens inside the container control rather than as a separate window.
        param.getOpenStyle().setShowType(ShowType.InContainer);
        param.getOpenStyle().setTargetKey(CUSTOM_CONTAINER);
        param.setCloseCallBack(callBack);
        view.showForm(param);
        // The page id is cached after showForm so that assemble can reach the embedded view.
        pageCache.put(CACHE_CUSTOM_PAGE, param.getPageId());
        if (StringKit.isNotBlank(customCondition)) {
            IFormView custom = view.getView(param.getPageId());
            JSONObject values = JSON.parseObject(customCondition);
            // Each saved key is set on the embedded model as it stands; the keys are the ones
            // written by assemble.
            values.forEach((k, v) -> custom.getModel().setValue(k, v));
        }
    }
}
