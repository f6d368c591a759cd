/*
 * Holds a code rule as a serializable bean: its id, name, split sign, the fast and nonBreak flags,
 * and its ordered segment entries.
 */
package kd.bos.coderule.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 编码规则: 业务对象, 模式与分录
 */
public class CodeRuleInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String splitSign;
    private boolean fast;
    private boolean nonBreak;
    /**
     * The entry list starts empty and has no setter. getRuleEntry returns this same list, so
     * entries are added by changing the returned list, and it is never null unless a subclass or
     * serialization replaces it.
     */
    private List<CodeRuleEntryInfo> ruleEntry = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSplitSign() {
        return splitSign;
    }

    public void setSplitSign(String splitSign) {
        this.splitSign = splitSign;
    }

    public boolean isFast() {
        return fast;
    }

    public void setFast(boolean fast) {
        this.fast = fast;
    }

    public boolean isNonBreak() {
        return nonBreak;
    }

    public void setNonBreak(boolean nonBreak) {
        this.nonBreak = nonBreak;
    }

    public List<CodeRuleEntryInfo> getRuleEntry() {
        return ruleEntry;
    }
}
