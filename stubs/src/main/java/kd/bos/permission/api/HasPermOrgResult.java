// Stand-in for the platform's permitted-organisations result.
package kd.bos.permission.api;

import java.util.List;

public class HasPermOrgResult {
    private final List<Long> hasPermOrgs;

    public HasPermOrgResult(List<Long> hasPermOrgs) {
        this.hasPermOrgs = hasPermOrgs;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }
}
