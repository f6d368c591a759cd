/*
 * Turns a custom data-source configuration map into a designer data-source map. build(Map) takes
 * the source's key and name from the map and flags it as a data-grid source. It attaches a
 * localized "custom" tag with a fixed colour, then converts each entry of "fielditems" into a
 * field node through the private buildItems(List).
 */
package kd.bos.print.business.designer.datasource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;

public class CustomDsBuilder extends BaseDsBuilder {

    @Override
    public void init() {
        dsType = DsType.Custom;
    }

    /**
     * Returns null instead of an empty list; the fields of this source come only through
     * build(Map).
     */
    @Override
    public List buildItems() {
        return null;
    }

    /**
     * Each item needs a non-blank "fieldtype" that exactly names a FieldType constant. A blank
     * type throws KDBizException, and an unknown name makes valueOf throw
     * IllegalArgumentException. "fieldkey" and "fieldname" are passed on even when null.
     */
    private List buildItems(List<Map> items) {
        List<Object> nodes = new ArrayList(10);
        for (Map map : items) {
            String key = (String) map.get("fieldkey");
            String name = (String) map.get("fieldname");
            String type = (String) map.get("fieldtype");
            if (StringUtils.isBlank(type))
                throw new KDBizException(ResManager.loadKDString("请选择字段类型。", "CustomDsPlugin_5", PROJECT_NAME, new Object[0]));

            nodes.add(createFieldNode(key, name, FieldType.valueOf(type)));
        }
        return nodes;
    }

    /**
     * customItem must hold a List of Maps under "fielditems"; the cast is unchecked, and a missing
     * list fails inside buildItems.
     */
    public Map<String, Object> build(Map customItem) {
        init();
        Map<String, Object> ds = new HashMap<String, Object>(16);
        ds.put("Key", customItem.get("key"));
        ds.put("DsType", dsType.getCode());
        ds.put("Icon", dsType.getIcon());
        ds.put("IsDs", isDs);
        ds.put("IsDataGridDs", Boolean.TRUE);
        ds.put("Name", customItem.get("name"));
        Map<String, Object> tag = new HashMap<String, Object>();
        tag.put("Name", ResManager.loadKDString("自定义", "PrintDataSourceUtil_2",PROJECT_NAME,new Object[0]));
        tag.put("Color", "#3DCCC0");
        ds.put("Tag", tag);
        ds.put("Items", buildItems((List<Map>) customItem.get("fielditems")));
        return ds;
    }
}
