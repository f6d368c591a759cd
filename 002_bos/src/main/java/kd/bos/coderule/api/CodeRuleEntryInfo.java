/*
 * Holds one segment of a code rule as a serializable bean. Every getter returns its field exactly
 * as set and no setter checks its input, so ranges such as a positive length or step are left to
 * the callers.
 */
package kd.bos.coderule.api;

import java.io.Serializable;

/**
 * 编码规则分录: 一段编码的属性类型与取值方式
 */
public class CodeRuleEntryInfo implements Serializable {

    /**
     * Fixed at 1, so serialized entries still deserialize after fields are added or removed, as
     * long as this value is left unchanged.
     */
    private static final long serialVersionUID = 1L;
    private String attributeType;
    private String fixVal;
    private String format;
    private String valueAtribute;
    /**
     * The numeric fields length, initial and step start at 0, and sortItem starts false until set.
     * The String fields start null, so readers of any String getter must handle null.
     */
    private int length;
    private long initial;
    private long step;
    private String addChar;
    private String addStyle;
    private String cutStyle;
    private boolean sortItem;

    public String getAttributeType() {
        return attributeType;
    }

    public void setAttributeType(String attributeType) {
        this.attributeType = attributeType;
    }

    public String getFixVal() {
        return fixVal;
    }

    public void setFixVal(String fixVal) {
        this.fixVal = fixVal;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getValueAtribute() {
        return valueAtribute;
    }

    public void setValueAtribute(String valueAtribute) {
        this.valueAtribute = valueAtribute;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public long getInitial() {
        return initial;
    }

    public void setInitial(long initial) {
        this.initial = initial;
    }

    public long getStep() {
        return step;
    }

    public void setStep(long step) {
        this.step = step;
    }

    public String getAddChar() {
        return addChar;
    }

    public void setAddChar(String addChar) {
        this.addChar = addChar;
    }

    public String getAddStyle() {
        return addStyle;
    }

    public void setAddStyle(String addStyle) {
        this.addStyle = addStyle;
    }

    public String getCutStyle() {
        return cutStyle;
    }

    public void setCutStyle(String cutStyle) {
        this.cutStyle = cutStyle;
    }

    public boolean isSortItem() {
        return sortItem;
    }

    public void setSortItem(boolean sortItem) {
        this.sortItem = sortItem;
    }
}
