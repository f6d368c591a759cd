// Stand-in for the platform's design-time metadata of a form (one of a deploy file's metas): its id, number,
// name, model type, developer (ISV), development type and app, the entity it belongs to, and its data.
package kd.bos.metadata;

public class DesignMeta {
    private String id;
    private String number;
    private String name;
    private String modelType;
    private String isv;
    private String devType = "0";
    private String bizappId;
    private String baseDataField;
    private String data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    /** "2" for an extension of another form's metadata. */
    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getBizappId() {
        return bizappId;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }

    public String getBaseDataField() {
        return baseDataField;
    }

    public void setBaseDataField(String baseDataField) {
        this.baseDataField = baseDataField;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
