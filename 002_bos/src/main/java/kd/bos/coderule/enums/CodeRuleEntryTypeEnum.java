/*
 * Maps the one-character codes stored in a rule entry's attribute type to the four kinds of code
 * rule segment, and back again.
 */
package kd.bos.coderule.enums;

/**
 * 编码规则分录的属性类型: 常量, 日期, 字段, 流水号
 */
public enum CodeRuleEntryTypeEnum {
    TYPE_CONST("1"), TYPE_DATE("2"), TYPE_FIELD("3"), TYPE_SEQ("4");

    private final String typeStr;

    CodeRuleEntryTypeEnum(String typeStr) {
        this.typeStr = typeStr;
    }

    public String getTypeStr() {
        return typeStr;
    }

    /**
     * Searches values() in order; an unknown code or null returns null, so callers must treat null
     * as meaning no valid type.
     */
    public static CodeRuleEntryTypeEnum getEnums(String typeStr) {
        for (CodeRuleEntryTypeEnum e : values()) {
            if (e.typeStr.equals(typeStr)) {
                return e;
            }
        }
        return null;
    }
}
