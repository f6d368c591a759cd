// Stand-in for the platform's form show parameter: the form, its custom parameters and how it reports back.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormShowParameter {
    private Object pkId;
    private String appId;
    private String formId;
    private String caption;
    private String pageId;
    private String parentPageId;
    private Map<String, Object> customParams = new HashMap<>();
    private final OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private kd.bos.bill.OperationStatus status = kd.bos.bill.OperationStatus.ADDNEW;

    public String getFormId() {
        return formId;
    }

    /** The app of the form: "app" in its metadata file. */
    public String getServiceAppId() {
        com.alibaba.fastjson.JSONObject m = kd.bos.host.Meta.get(formId);
        return m == null ? null : m.getString("app");
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    /** The key the user's settings of this form are kept under. */
    public String getSettingKey() {
        return formId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /** The page the form opens in; one is made when none was set. */
    public String getPageId() {
        if (pageId == null) {
            pageId = java.util.UUID.randomUUID().toString().replace("-", "");
        }
        return pageId;
    }

    public FormConfig getFormConfig() {
        return new FormConfig(formId);
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    private String parentFormId;

    public String getParentFormId() {
        return parentFormId;
    }

    public void setParentFormId(String parentFormId) {
        this.parentFormId = parentFormId;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams == null ? new HashMap<>() : customParams;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public kd.bos.bill.OperationStatus getStatus() {
        return status;
    }

    public void setStatus(kd.bos.bill.OperationStatus status) {
        this.status = status;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    /** The stored row a bill form opens with (null: a new one). */
    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    /** The app the form runs in. */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    private final Map<String, Object> clientParams = new HashMap<>();
    private boolean showTitle = true;

    public void setClientParam(String key, Object value) {
        clientParams.put(key, value);
    }

    public Map<String, Object> getClientParams() {
        return clientParams;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean isShowTitle() {
        return showTitle;
    }
}
