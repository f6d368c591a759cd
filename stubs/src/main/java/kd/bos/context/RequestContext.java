// Stand-in for the platform's request context: one fixed user, tenant and account, per thread.
package kd.bos.context;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::create);

    private String userId = "100001";
    private String userName = "tester";
    private String tenantId = "tenant";
    private String tenantCode = "tenant";
    private String accountId = "acct";
    private kd.bos.lang.Lang lang = kd.bos.lang.Lang.zh_CN;
    private long orgId = 100000L;
    private String clientFullContextPath = "http://localhost:8080/ierp/";

    public static RequestContext create() {
        return new RequestContext();
    }

    public static RequestContext getOrCreate() {
        return get();
    }

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext rc) {
        CURRENT.set(rc);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getCurrUserId() {
        return Long.parseLong(userId);
    }

    public String getUserName() {
        return userName;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * Always "web" in this stub, whatever sent the request; the platform gives the request's own
     * client type.
     */
    public String getClient() {
        return "web";
    }

    public kd.bos.lang.Lang getLang() {
        return lang;
    }

    /** The language of this request only (a print in the user's print language). */
    public void setLang(kd.bos.lang.Lang lang) {
        this.lang = lang;
    }

    /** The id that traces this request through the logs. */
    public String getTraceId() {
        return Integer.toHexString(System.identityHashCode(this));
    }

    public long getOrgId() {
        return orgId;
    }

    public String getClientFullContextPath() {
        return clientFullContextPath;
    }

    public void setClientFullContextPath(String path) {
        this.clientFullContextPath = path;
    }

    /**
     * Always the loopback address in this stub, where the platform gives the address the user
     * logged in from.
     */
    public String getLoginIP() {
        return "127.0.0.1";
    }

    public String getUserOpenId() {
        return userId;
    }
}
