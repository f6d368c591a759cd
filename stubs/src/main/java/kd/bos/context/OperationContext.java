// Stand-in for the platform's operation context: the app, form and operation of the current request, per thread.
package kd.bos.context;

public class OperationContext {
    private static final ThreadLocal<OperationContext> CURRENT = new ThreadLocal<>();
    private String appId;
    private String formId;
    private String formName;
    private String opKey;
    private String opMethod;

    public static OperationContext get() {
        return CURRENT.get();
    }

    public static void set(OperationContext oc) {
        CURRENT.set(oc);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }

    public void setOpMethod(String opMethod) {
        this.opMethod = opMethod;
    }
}
