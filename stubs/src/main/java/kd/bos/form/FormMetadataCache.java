// Stand-in for the platform's form metadata cache: a form's entity is named by "entity" in its metadata file,
// else the form is its own entity.
package kd.bos.form;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Meta;

public class FormMetadataCache {

    public static FormConfig getFormConfig(String formId) {
        JSONObject m = Meta.get(formId);
        String entity = m == null ? null : m.getString("entity");
        return new FormConfig(entity == null ? formId : entity);
    }
}
