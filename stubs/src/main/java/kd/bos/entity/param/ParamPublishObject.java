// Stand-in for the platform's parameter publish object: the parameter form bound to a cloud, an app or the public node.
package kd.bos.entity.param;

public class ParamPublishObject {
    private String id;
    private String formId;
    private String appId;
    private String cloudId;
    private boolean actBookEnable;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public boolean isActBookEnable() {
        return actBookEnable;
    }

    public void setActBookEnable(boolean actBookEnable) {
        this.actBookEnable = actBookEnable;
    }
}
