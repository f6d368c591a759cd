/*
 * Handles data changes on the code rule edit page. rebuildItem copies a rule object's entries into
 * the grid field by field. changeByShowForm writes back what a closed sub-form returned, choosing
 * the target by action id. changeByProperty fills in defaults when a row's type becomes serial or
 * date. ENTRY and OPTIONS are shared with the other page helpers.
 */
package kd.bos.coderule.newedit;

import java.util.Map;

import kd.bos.coderule.enums.CodeRuleEntryTypeEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 编码规则编辑界面的数据变化: 装载分录, 属性类型的默认值, 子表单返回的值
 */
public class PageChangePlugin {

    static final String ENTRY = "ruleentry";
    /**
     * Header fields edited together in the option sub-form. The same keys are sent out to it and
     * read back from it.
     */
    static final String[] OPTIONS = {"splitsign", "isnonbreak"};

    private final IDataModel model;

    public PageChangePlugin(AbstractFormPlugin plugin, IDataModel model) {
        this.model = model;
    }

    /**
     * 规则的分录逐行放入界面分录, 同名字段取值
     */
    public void rebuildItem(DynamicObject rule) {
        DynamicObjectCollection rows = model.getEntryEntity(ENTRY);
        // Clearing first makes rebuilding repeatable. A null rule leaves an empty grid.
        rows.clear();
        if (rule == null) {
            return;
        }
        for (DynamicObject source : rule.getDynamicObjectCollection(ENTRY)) {
            DynamicObject row = rows.addNew();
            for (IDataEntityProperty p : row.getDynamicObjectType().getProperties()) {
                // Only scalar properties that exist on both sides are copied. Nested collections,
                // and fields the source lacks, keep the new row's defaults.
                if (!(p instanceof ICollectionProperty) && source.containsProperty(p.getName())) {
                    row.set(p.getName(), source.get(p.getName()));
                }
            }
        }
        // Marks the model clean, so loading rows does not count as a user edit.
        model.setDataChanged(false);
    }

    public void changeByShowForm(ClosedCallBackEvent e) {
        Object returnData = e.getReturnData();
        if (returnData == null) {
            return;
        }
        int row = model.getEntryCurrentRowIndex(ENTRY);
        switch (e.getActionId()) {
            case "format":
            case "valueatribute":
                // the sub-form returns the value itself, or a map holding it under the field's key
                model.setValue(e.getActionId(), returnData instanceof Map ? ((Map<?, ?>) returnData).get(e.getActionId()) : returnData, row);
                break;
            case "option":
                // Options are written to the header rather than to a row, and only for keys
                // present in the map. An option the form leaves out keeps its value.
                Map<?, ?> options = (Map<?, ?>) returnData;
                for (String key : OPTIONS) {
                    if (options.containsKey(key)) {
                        model.setValue(key, options.get(key));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 分录属性类型变化时补上该类型需要的默认值: 流水号长度4, 起始1, 步长1, 补位字符0; 日期格式 yyyyMMdd
     */
    public void changeByProperty(PropertyChangedArgs e) {
        if (!"attributetype".equals(e.getProperty().getName())) {
            return;
        }
        // Only the first change in the change set is handled.
        int row = e.getChangeSet()[0].getRowIndex();
        CodeRuleEntryTypeEnum type = CodeRuleEntryTypeEnum.getEnums(String.valueOf(e.getChangeSet()[0].getNewValue()));
        if (type == CodeRuleEntryTypeEnum.TYPE_SEQ) {
            // Each default is applied only when the current value is missing, blank or not
            // positive. Values the user already set survive switching the type away and back.
            if (toLong(model.getValue("length", row)) <= 0) {
                model.setValue("length", 4, row);
            }
            if (toLong(model.getValue("initial", row)) <= 0) {
                model.setValue("initial", 1L, row);
            }
            if (toLong(model.getValue("step", row)) <= 0) {
                model.setValue("step", 1L, row);
            }
            if (StringUtils.isBlank(model.getValue("addchar", row))) {
                model.setValue("addchar", "0", row);
            }
        } else if (type == CodeRuleEntryTypeEnum.TYPE_DATE && StringUtils.isBlank(model.getValue("format", row))) {
            model.setValue("format", "yyyyMMdd", row);
        }
    }

    /**
     * A Number converts directly and null or blank gives 0. Any other text is trimmed and parsed,
     * for example " 12 " gives 12. Text that is not numeric throws NumberFormatException.
     */
    static long toLong(Object value) {
        return value instanceof Number ? ((Number) value).longValue()
                : StringUtils.isBlank(value) ? 0 : Long.parseLong(value.toString().trim());
    }
}
