package kd.bos.form.plugin.impt;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.IImportPlugin;

/**
 * A custom import plug-in (examples/import-plugin.txt and its test). Named by the import dialog's
 * ImportPlugin, it sends the import through ImportConfig and ImportDataTask; it imports by bill number, a stored
 * bill of that number updated, another added.
 */
public class DemoImportPlugin implements IImportPlugin {

    @Override
    public void init(Map<String, Object> params) {
        ImportConfig conf = (ImportConfig) params.get("ImportConf");
        JSONObject option = conf.getOption();
        option.put("importtype", "overridenew");
        option.put("KeyFields", "billno");
        conf.setOption(option);
    }

    @Override
    public MainEntityType getImportMainEntityType(String billFormId) {
        return EntityMetadataCache.getDataEntityType(billFormId);
    }
}
