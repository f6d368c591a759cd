/*
 * Dialog that exports every level of an early warn for a given master id. The levels are listed in
 * the entry when the dialog opens and loaded again on click, so a deleted object is reported
 * rather than exported. Each level is written with its identity fields, leaf flag and the XML of
 * its differences from its parent into one JSON file. That file is saved to the temporary file
 * cache and opened by URL.
 */
package kd.bos.designer.earlywarn.warn;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.earlywarn.kit.AbstractDialogPlugin;
import kd.bos.designer.earlywarn.warn.widget.EarlyWarnDesignerTreeHolder;
import kd.bos.form.FormShowParameter;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warn.EarlyWarnTemplate;

/**
 * 导出预警对象：主对象的所有层级（各层级在树中的位置及其相对上级的差异 XML）写成一个文件供下载，
 * 导入窗口（EarlyWarnImportPlugin）读取同样的格式
 */
public class EarlyWarnExportPlugin extends AbstractDialogPlugin {

    private static final String FORM_NUMBER = "warn_earlywarn_export";
    private static final String PARAM_MASTER_ID = "masterId";
    private static final String ENTRY = "levels";

    /**
     * Format marker checked by the import dialog; both sides must use the same value.
     */
    static final String FORMAT = "earlywarn-export";
    /**
     * These key names must stay in the same positions as the values array built in click.
     */
    private static final String[] KEYS = {"id", "masterId", "parentId", "inheritPath", "bizappId", "isv"};

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        for (EarlyWarnMetadata meta : levels()) {
            int row = getModel().createNewEntryRow(ENTRY);
            // The rows only display number and name; click reads the metadata again.
            getModel().setValue("number", meta.getNumber(), row);
            getModel().setValue("name", meta.getName().getLocaleValue(), row);
        }
    }

    private List<EarlyWarnMetadata> levels() {
        return EarlyWarnDesignerTreeHolder.loadLevels(getView().getFormShowParameter().getCustomParam(PARAM_MASTER_ID));
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        List<EarlyWarnMetadata> metas = levels();
        if (metas.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("业务预警对象已不存在。", "EarlyWarnExportPlugin_0", BOS_EARLYWARN));
            return;
        }
        EarlyWarnTemplate template = new EarlyWarnTemplate();
        // byId holds only the levels already processed, so a parent is found only when it comes
        // earlier in the list; otherwise the diff is built against null.
        Map<String, EarlyWarnMetadata> byId = new HashMap<>();
        JSONArray levels = new JSONArray();
        for (EarlyWarnMetadata meta : metas) {
            // The current level is registered before its diff so that later children can use it as
            // their parent.
            byId.put(meta.getId(), meta);
            String[] values = {meta.getId(), meta.getMasterId(), meta.getParentId(), meta.getInheritPath(),
                meta.getBizappId(), meta.getIsv()};
            // Ordered JSON objects keep the keys in insertion order in the file.
            JSONObject level = new JSONObject(true);
            for (int i = 0; i < KEYS.length; i++) {
                level.put(KEYS[i], values[i]);
            }
            level.put("leaf", meta.isLeaf());
            level.put("xml", template.buildDiffXml(meta, byId.get(meta.getParentId()), false));
            levels.add(level);
        }
        JSONObject file = new JSONObject(true);
        file.put("format", FORMAT);
        file.put("levels", levels);
        // The file is pretty-printed and encoded as UTF-8, the charset the import uses to read it
        // back.
        byte[] bytes = com.alibaba.fastjson.JSON.toJSONString(file, SerializerFeature.PrettyFormat).getBytes(StandardCharsets.UTF_8);
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsUrl(metas.get(0).getNumber() + ".json", new ByteArrayInputStream(bytes), 7200);
        getView().openUrl(url);
        getView().close();
    }

    public static FormShowParameter show(String masterId) {
        FormShowParameter param = showParameter(FORM_NUMBER, null);
        param.setCustomParam(PARAM_MASTER_ID, masterId);
        return param;
    }
}
