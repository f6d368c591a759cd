// Stand-in for the platform's field-permission rule: the fields a user may not read or write.
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FieldControlRule {
    private Set<String> canNotReadFields;
    private Set<String> canNotWriteFields = new HashSet<>();
    private List<Object> canNotReadRuleFields = new ArrayList<>();
    private List<Object> canNotWriteRuleFields = new ArrayList<>();

    public FieldControlRule() {
        this(new HashSet<>());
    }

    public FieldControlRule(Set<String> canNotReadFields) {
        this.canNotReadFields = canNotReadFields;
    }

    public Set<String> getCanNotReadFields() {
        return canNotReadFields;
    }

    public void setCanNotReadFields(Set<String> canNotReadFields) {
        this.canNotReadFields = canNotReadFields;
    }

    public Set<String> getCanNotWriteFields() {
        return canNotWriteFields;
    }

    public void setCanNotWriteFields(Set<String> canNotWriteFields) {
        this.canNotWriteFields = canNotWriteFields;
    }

    public List<Object> getCanNotReadRuleFields() {
        return canNotReadRuleFields;
    }

    public void setCanNotReadRuleFields(List<Object> canNotReadRuleFields) {
        this.canNotReadRuleFields = canNotReadRuleFields;
    }

    public List<Object> getCanNotWriteRuleFields() {
        return canNotWriteRuleFields;
    }

    public void setCanNotWriteRuleFields(List<Object> canNotWriteRuleFields) {
        this.canNotWriteRuleFields = canNotWriteRuleFields;
    }
}
