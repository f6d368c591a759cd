package kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.group;

/**
 * A grouping of a data grid's rows by a field (or, type 2, by an expression).
 */
public class R1DataGridGroup {
    private String according;
    private int accordingType = 1;

    public R1DataGridGroup(String according) {
        this.according = according;
    }

    public String getAccording() {
        return according;
    }

    public int getAccordingType() {
        return accordingType;
    }

    public void setAccordingType(int accordingType) {
        this.accordingType = accordingType;
    }

    /**
     * The field whose change ends a group in the old engine; an expression group has none.
     */
    public String getGroupField() {
        return accordingType == 1 ? according : null;
    }
}
