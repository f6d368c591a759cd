/*
 * Lets the user edit a template's custom data sources in two grids, one for the sources and one
 * for their fields, and hands the result back to the form that opened it. afterCreateNewData
 * spreads the JSON list given as "data" over both grids, and each field row is linked to its
 * source by the source's key. On OK, collect rebuilds the nested list from the grids. It either
 * returns the first rule that a row breaks, which is shown while the form stays open, or the list
 * goes back to the parent and the form closes. Cancel closes without handing anything back.
 */
package kd.bos.print.business.designer.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.print.business.designer.datasource.FieldType;

/**
 * The custom data sources of a template (bos_custom_ds): rows of sources (key, name) and rows of their
 * fields (source key, field key, name, type). OK hands back [{key, name, fielditems: [{fieldkey, fieldname,
 * fieldtype}]}]; a source key must be new to the template (not its form, the system source or a related
 * source: "dsList") and each field must belong to a source listed and have a known type.
 */
public class CustomDsPlugin extends AbstractFormPlugin {

    /**
     * Grid of the sources, one row per source, with its key (dskey) and name (dsname).
     */
    private static final String ENTRY_DS = "dsentry";

    /**
     * Grid of every field of every source; fieldds holds the key of the field's source, which is
     * how the flat grid maps back to the nested list.
     */
    private static final String ENTRY_FIELD = "fieldentry";

    private static final String PROJECT_NAME = "bos-print-business";

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok", "btncancel");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The input has the same shape that OK returns (key, name, fielditems with fieldkey,
        // fieldname and fieldtype), so a list handed back earlier can be passed in again to refill
        // the grids.
        Object data = getView().getFormShowParameter().getCustomParam("data");
        // With no data, or blank data, both grids start empty.
        if (data == null || StringUtils.isBlank(data.toString())) {
            return;
        }
        List<Map> sources = SerializationUtils.fromJsonString(data.toString(), List.class);
        DynamicObjectCollection dsRows = getModel().getEntryEntity(ENTRY_DS);
        DynamicObjectCollection fieldRows = getModel().getEntryEntity(ENTRY_FIELD);
        for (Map source : sources) {
            DynamicObject dsRow = dsRows.addNew();
            dsRow.set("dskey", source.get("key"));
            dsRow.set("dsname", source.get("name"));
            List<Map> items = (List<Map>) source.get("fielditems");
            // A source without "fielditems" still gets its source row, but no field rows.
            for (Map item : items == null ? new ArrayList<Map>() : items) {
                DynamicObject fieldRow = fieldRows.addNew();
                fieldRow.set("fieldds", source.get("key"));
                fieldRow.set("fieldkey", item.get("fieldkey"));
                fieldRow.set("fieldname", item.get("fieldname"));
                fieldRow.set("fieldtype", item.get("fieldtype"));
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if ("btncancel".equals(key)) {
            getView().close();
        } else if ("btnok".equals(key)) {
            List<Map<String, Object>> sources = new ArrayList<>();
            // collect fills the list in place; anything it added before hitting an error is
            // discarded along with it.
            String error = collect(sources);
            if (error != null) {
                getView().showErrorNotification(error);
                return;
            }
            getView().returnDataToParent(sources);
            getView().close();
        }
    }

    /**
     * Fills the sources from the rows; the first rule a row breaks is returned, else null.
     */
    private String collect(List<Map<String, Object>> sources) {
        // Keys that are already in use. Any value that is not a List is ignored, and then only
        // keys repeated inside the grid can clash.
        Object dsList = getView().getFormShowParameter().getCustomParam("dsList");
        Set<String> taken = new HashSet<>();
        if (dsList instanceof List) {
            for (Object used : (List<?>) dsList) {
                // Entries are compared as text, so a non-string entry still blocks the same key.
                taken.add(String.valueOf(used));
            }
        }
        Map<String, List<Map<String, Object>>> fieldsByDs = new LinkedHashMap<>();
        for (DynamicObject row : getModel().getEntryEntity(ENTRY_DS)) {
            String dsKey = row.getString("dskey");
            // A source row with a blank key is skipped silently, together with its name.
            if (StringUtils.isBlank(dsKey)) {
                continue;
            }
            // Set.add returns false for a key it already holds, so this catches a key from dsList
            // as well as a key repeated in the grid: with two rows "order", the second row fails.
            if (!taken.add(dsKey)) {
                return String.format(ResManager.loadKDString("数据源标识“%s”已存在。", "CustomDsPlugin_0", PROJECT_NAME), dsKey);
            }
            List<Map<String, Object>> items = new ArrayList<>();
            // The map and the source share the same items list, so fields added in the second loop
            // show up in the returned sources.
            fieldsByDs.put(dsKey, items);
            Map<String, Object> source = new LinkedHashMap<>();
            source.put("key", dsKey);
            // A blank name falls back to the key.
            source.put("name", StringUtils.isBlank(row.getString("dsname")) ? dsKey : row.getString("dsname"));
            source.put("fielditems", items);
            sources.add(source);
        }
        for (DynamicObject row : getModel().getEntryEntity(ENTRY_FIELD)) {
            String fieldKey = row.getString("fieldkey");
            if (StringUtils.isBlank(fieldKey)) {
                continue;
            }
            // A field whose source key is blank, skipped or unknown finds no list here and fails.
            List<Map<String, Object>> items = fieldsByDs.get(row.getString("fieldds"));
            if (items == null) {
                return String.format(ResManager.loadKDString("字段“%s”的数据源不存在。", "CustomDsPlugin_1", PROJECT_NAME), fieldKey);
            }
            String type = row.getString("fieldtype");
            // The type must equal a FieldType constant name exactly: "Amount" passes, while
            // "amount" or a blank value fails.
            if (!isFieldType(type)) {
                return ResManager.loadKDString("请选择字段类型。", "CustomDsPlugin_5", PROJECT_NAME);
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("fieldkey", fieldKey);
            item.put("fieldname", StringUtils.isBlank(row.getString("fieldname")) ? fieldKey : row.getString("fieldname"));
            item.put("fieldtype", type);
            items.add(item);
        }
        return null;
    }

    private static boolean isFieldType(String type) {
        for (FieldType fieldType : FieldType.values()) {
            if (fieldType.name().equals(type)) {
                return true;
            }
        }
        return false;
    }
}
