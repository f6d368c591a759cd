// Stand-in for the platform's import log helper: a message appended to an import log's data ("logs").
package kd.bos.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostLog;
import kd.bos.host.Orm;

public class ImportLogHelper {

    public static void append(Object logId, String msg) {
        DynamicObject log = Orm.loadSingle("bos_importlog", logId);
        if (log == null) {
            return;
        }
        String text = log.getString("data");
        JSONObject data = text == null || text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
        data.put("logs", data.getString("logs") == null ? msg : data.getString("logs") + "\n" + msg);
        log.set("data", data.toJSONString());
        Orm.save(log);
        HostLog.record("import log " + logId + " appended " + msg);
    }
}
