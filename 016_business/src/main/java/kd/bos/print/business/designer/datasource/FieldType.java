package kd.bos.print.business.designer.datasource;

/**
 * The kind of a data source field in the designer's tree: its code is the text format a control bound to
 * it starts with, its type the control it makes (a picture for images, else a text) and its icon the
 * tree's.
 */
public enum FieldType {
    Text("wenben"),
    Number("shuzhi"),
    Date("riqi"),
    Time("shijian"),
    Amount("jine"),
    Image("tupian");

    private final String icon;

    FieldType(String icon) {
        this.icon = icon;
    }

    public String getCode() {
        return name();
    }

    public String getType() {
        return this == Image ? "Image" : "Text";
    }

    public String getIcon() {
        return icon;
    }
}
