// Stand-in for the platform's tenant account: names the tenant and account whose databases are opened.
package kd.bos.dc.api.model;

public class Account {
    private String tenantId;
    private String accountId;

    public Account() {
    }

    public Account(String accountId) {
        this.accountId = accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
