// Stand-in for the platform's permitted-organisations result.
package kd.bos.permission.api;

import java.util.List;

public class HasPermOrgResult {
    private final List<Long> hasPermOrgs;
    private final boolean allOrgPerm;

    public HasPermOrgResult(List<Long> hasPermOrgs, boolean allOrgPerm) {
        this.hasPermOrgs = hasPermOrgs;
        this.allOrgPerm = allOrgPerm;
    }

    public boolean hasAllOrgPerm() {
        return allOrgPerm;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }
}
