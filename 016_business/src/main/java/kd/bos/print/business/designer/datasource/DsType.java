/*
 * Kinds of data source. Each kind has a code, which the builders write as "DsType", and an
 * optional icon, written as "Icon". Head, Report, Approveline and Approveactivity use the
 * one-argument constructor, so their icon is null.
 */
package kd.bos.print.business.designer.datasource;

public enum DsType {
    Root("Root", "qita"),
    Sys("Sys", "xitongziduan"),
    Main("Main", "zhushujuyuan"),
    Ref("Ref", "yinrushujuyuan"),
    Custom("Custom", "zidingyishujjuyuan"),
    Workflow("Workflow", "gongzuoliu"),
    Head("Head"),
    Entry("Entry", "danjuti"),
    Subentry("Subentry", "zidanjuti"),
    Report("Report"),
    Approveline("Approveline"),
    Approveactivity("Approveactivity"),
    Attach("Attach", "fujianmianban");

    private String code;
    private String icon;

    DsType(String dsType) {
        this.code = dsType;
    }

    DsType(String dsType, String icon) {
        this.code = dsType;
        this.icon = icon;
    }

    public String getCode() {
        return code;
    }

    public String getIcon() {
        return icon;
    }
}
