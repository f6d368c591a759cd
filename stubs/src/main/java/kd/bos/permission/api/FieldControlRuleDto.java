// Stand-in for the platform's field-permission rule of one main organisation (and maybe its sub-organisations).
package kd.bos.permission.api;

import java.util.HashSet;
import java.util.Set;

public class FieldControlRuleDto {
    private final Long mainOrgId;
    private final FieldControlRule fieldControlRule;
    private final Set<Long> subOrgId = new HashSet<>();

    public FieldControlRuleDto(Long mainOrgId, FieldControlRule fieldControlRule) {
        this.mainOrgId = mainOrgId;
        this.fieldControlRule = fieldControlRule;
    }

    public Long getMainOrgId() {
        return mainOrgId;
    }

    public boolean getIncludeSubOrg() {
        return false;
    }

    public Set<Long> getSubOrgId() {
        return subOrgId;
    }

    public FieldControlRule getFieldControlRule() {
        return fieldControlRule;
    }
}
