package kd.bos.print.api.metedata.control;

import java.io.Serializable;

/**
 * Every element of a template: its id, its key (unique in the template), its type (the converter and
 * reader that handle it) and the id of the control it sits in (the paper for a top-level one).
 */
public class Control implements Serializable {

    private String id;

    private String key;

    private String type;

    private String parentId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
