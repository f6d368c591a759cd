// Stand-in for the platform's design-time form of a warning object level: where it stands in its tree (ids,
// inherit path, app, developer) and its data as XML; a JSON bean.
package kd.bos.metadata.earlywarn.warn;

public class DesignEarlyWarnMeta {
    private String id;
    private String masterId;
    private String parentId;
    private String inheritPath;
    private String bizappId;
    private String isv;
    private String dataXml;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getInheritPath() {
        return inheritPath;
    }

    public void setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
    }

    public String getBizappId() {
        return bizappId;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    public String getDataXml() {
        return dataXml;
    }

    public void setDataXml(String dataXml) {
        this.dataXml = dataXml;
    }
}
