// Stand-in for the platform's print designer control, a front-end editor the host cannot run. It keeps the
// content the plug-in sends (the "Metadata" of "open", the pages and paper of "updateMeta") and hands back, as
// the editor's content, that metadata or what the run set (launcher action "design <key> <file.json>").
package kd.bos.form.control;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.serialization.SerializationUtils;

public class PrintDesigner extends Control {
    private JSONObject content = new JSONObject();

    /** The template as the user left it in the editor, flattened to the editor's language. */
    public Map<String, Object> getContent() {
        return JSON.parseObject(content.toJSONString());
    }

    public void setContent(Map<String, Object> content) {
        this.content = JSON.parseObject(JSON.toJSONString(content));
    }

    /** A control method the plug-in calls on the editor. */
    public void invoke(String method, Object[] args) {
        JSONObject param = JSON.parseObject(SerializationUtils.toJsonString(args[0]));
        if ("open".equals(method)) {
            content = param.getJSONObject("Metadata");
        } else if ("updateMeta".equals(method)) {
            content.putAll(param);
        }
    }
}
