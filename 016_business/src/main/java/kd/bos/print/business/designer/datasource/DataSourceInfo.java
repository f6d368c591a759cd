/*
 * Serializable holder for a form's data-source description: entity and form identifiers, the model
 * type, two version strings and the list of data-source nodes. Only code in this package can call
 * the constructors. With the no-argument constructor, dsVer keeps its default of "1.0.00". The
 * full constructor always overwrites dsVer, even with null.
 */
package kd.bos.print.business.designer.datasource;

import java.io.Serializable;
import java.util.List;

public class DataSourceInfo implements Serializable {
    private String version;
    private String dsVer = "1.0.00"; //数据源版本
    private String modelType;
    private String entityId;
    private String formId;
    private List dataSource;

    DataSourceInfo() {
    }

    DataSourceInfo(String entityId, String formId, String modelType, List dataSource, String version, String dsVer) {
        this.entityId = entityId;
        this.formId = formId;
        this.modelType = modelType;
        this.dataSource = dataSource;
        this.version = version;
        this.dsVer = dsVer;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public List getDataSource() {
        return dataSource;
    }

    public void setDataSource(List dataSource) {
        this.dataSource = dataSource;
    }

    public String getDsVer() {
        return dsVer;
    }

    public void setDsVer(String dsVer) {
        this.dsVer = dsVer;
    }
}
