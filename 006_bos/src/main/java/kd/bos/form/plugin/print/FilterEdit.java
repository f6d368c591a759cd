/*
 * Side page plugin that edits a filter condition for the entity whose number arrives in the
 * "formid" custom parameter. beforeBindData fills the filter grid's columns for that entity and
 * copies the incoming "name" into the model. afterBindData loads any JSON "condition" parameter
 * into the grid and writes a readable description built by FilterBuilder. On OK the grid's
 * condition is checked by building it, serialized to JSON and returned to the parent with the
 * name; cancel only closes the page.
 */
package kd.bos.form.plugin.print;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;

/**
 * @description :  打印方案侧拉页筛选描述
 */
public class FilterEdit extends AbstractFormPlugin {

    /**
     * Key of the filter grid control, used by beforeBindData, afterBindData and getFilter.
     */
    private static final String KEY_FFILTERGRID = "filtergridap";
    /**
     * Custom parameter holding the entity number; without it the grid gets no columns and no
     * description or check is built.
     */
    private static final String FORMID = "formid";

    @Override
    public void initialize() {
        this.addClickListeners(new String[]{"btnok"});
        this.addClickListeners(new String[]{"btncancel"});
        super.initialize();

    }

    @Override
    public void afterCreateNewData(EventObject e) {

        super.afterCreateNewData(e);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Object entityNumber = this.getView().getFormShowParameter().getCustomParams().get(FORMID);
        if (StringUtils.isNotBlank(entityNumber)) {
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber.toString());
            EntityTypeUtil helper = new EntityTypeUtil();
            // The columns come from the entity's metadata, so the grid only offers fields of that
            // entity.
            List<Map<String, Object>> cols = helper.getFilterColumns(entityType, true);
            FilterGrid filterGrid = this.getView().getControl(KEY_FFILTERGRID);
            filterGrid.setFilterColumns(cols);
            filterGrid.setEntityNumber(entityNumber.toString());
        }
        // The name is copied whether or not an entity number was given, and may be null.
        Object name = this.getView().getFormShowParameter().getCustomParams().get("name");
        this.getModel().setValue("name", name);

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FilterGrid filterGrid = getView().getControl(KEY_FFILTERGRID);
        // loadFilter returns null when no condition was passed, and then the grid and description
        // stay untouched.
        FilterCondition filterCondition = loadFilter();
        if (filterCondition != null) {
            filterGrid.SetValue(filterCondition);
            Object formid = getView().getFormShowParameter().getCustomParams().get(FORMID);
            if (!ObjectUtils.isEmpty(formid)) {
                MainEntityType dataType = EntityMetadataCache.getDataEntityType((String) formid);
                // The condition is read back from the grid's state after SetValue, so the
                // description reflects what the grid holds.
                FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
                FilterBuilder filterBuilder = new FilterBuilder(dataType, filterGridState.getFilterCondition(), false);
                filterBuilder.setTimeService(getView().getService(ITimeService.class));
                filterBuilder.setUserService(getView().getService(IUserService.class));
                try {
                    filterBuilder.buildFilter(false);
                } catch (Exception ex) {
                    getView().showErrorNotification(ex.getMessage());
                }
                this.getModel().setValue("description", filterBuilder.getFilterString());
                getView().updateView("description");
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        Control ctl = (Control) evt.getSource();
        String key = ctl.getKey();
        // The key is lowercased before matching, so "BtnOK" also takes the first case.
        switch (key.toLowerCase()) {
            case "btnok":
                FilterCondition filterCondition = getFilter();
                Object formid = getView().getFormShowParameter().getCustomParams().get(FORMID);
                if (!ObjectUtils.isEmpty(formid)) {
                    MainEntityType dataType = EntityMetadataCache.getDataEntityType((String) formid);
                    FilterBuilder filterBuilder = new FilterBuilder(dataType, filterCondition, false);
                    // Building the filter checks the condition; on failure the method returns
                    // early, so the page stays open and nothing goes back to the parent.
                    try {
                        filterBuilder.buildFilter(false);
                    } catch (Exception ex) {
                        getView().showErrorNotification(ex.getMessage());
                        return;
                    }
                }
                // With no condition the parent receives "" under "condition" rather than JSON.
                String filter = "";
                if (filterCondition != null) {
                    filter = SerializationUtils.toJsonString(filterCondition);
                }
                Map<String, Object> para = new HashMap<>();
                para.put("name", this.getModel().getValue("name"));
                para.put("condition", filter);
                this.getView().returnDataToParent(para);
                this.getView().close();
                break;
            case "btncancel":
                this.getView().close();
                break;
            default:
                break;
        }
    }

    private FilterCondition getFilter() {
        FilterGrid filterGrid = getView().getControl(KEY_FFILTERGRID);
        FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
        return filterGridState.getFilterCondition();
    }

    private FilterCondition loadFilter() {
        Object condition = getView().getFormShowParameter().getCustomParams().get("condition");
        // A missing or blank parameter yields null; otherwise the JSON is turned back into a
        // FilterCondition.
        if (StringUtils.isNotBlank(condition)) {
            return SerializationUtils.fromJsonString(condition.toString(), FilterCondition.class);
        }
        return null;

    }
}
