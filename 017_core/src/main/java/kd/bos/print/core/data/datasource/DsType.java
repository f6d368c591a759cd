/*
 * Enumerates the kinds of print data source, and from turns a type name into one of them. Any
 * blank or unmatched name falls back to STASTIC, so the method never returns null.
 */
package kd.bos.print.core.data.datasource;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 数据源类型
 *
 */
public enum DsType {
    /**
     * 统计方案类型
     */
    STASTIC,
    /**
     * 主数据类型
     */
    MAIN,
    /**
     * 主报表类型
     */
    MAIN_REPORT,
    /**
     * 引用类型
     */
    REF,
    /**
     * 自定义字段类型
     */
    CUSTOM,
    /**
     * 分录数据类型
     */
    ENTRY,
    /**
     * 子分录数据类型
     */
    SUBENTRY,
    /**
     * 系统数据类型
     */
    SYS,
    /**
     * 审批流审批记录数据类型
     */
    APPROVELINE,
    /**
     * 审批流节点审批记录数据类型
     */
    APPROVEACTIVITY,
    /**
     * 附件数据类型
     */
    ATTACH,
    /**
     * 公式字段类型
     */
    FORMULA;


    /**
     * Matching is exact and case-sensitive: "Main" gives MAIN, but "main" or " Main" reaches the
     * default and gives STASTIC. "Report" maps to MAIN_REPORT, the only name whose spelling
     * differs from its constant by more than letter case.
     */
    public static DsType from(String type){
        // Blank text is treated as the default kind without entering the switch.
        if(StringUtils.isBlank(type))
            return STASTIC;

        DsType dsType;
        switch (type){
            case "Main":
                dsType = MAIN;
                break;
            case "Report":
                dsType = MAIN_REPORT;
                break;
            case "Ref":
                dsType = REF;
                break;
            case "Custom":
                dsType = CUSTOM;
                break;
            case "Entry":
                dsType = ENTRY;
                break;
            case "Subentry":
                dsType = SUBENTRY;
                break;
            case "Sys":
                dsType = SYS;
                break;
            case "Approveline":
                dsType = APPROVELINE;
                break;
            case "Approveactivity":
                dsType = APPROVEACTIVITY;
                break;
            case "Attach":
                dsType = ATTACH;
                break;
            case "Formula":
                dsType = FORMULA;
                break;
            default:
                dsType = STASTIC;
                break;
        }

        return dsType;
    }

}
