// Stand-in for the platform's list user options: export-all by default, sequence columns, zero display.
package kd.bos.entity.list.option;

public class ListUserOption {
    private boolean defaultExportListAll;
    private boolean hideSeq = true;
    private boolean showEntrySeq;
    private boolean showZero = true;

    public boolean isDefaultExportListAll() {
        return defaultExportListAll;
    }

    public void setDefaultExportListAll(boolean defaultExportListAll) {
        this.defaultExportListAll = defaultExportListAll;
    }

    public boolean isHideSeq() {
        return hideSeq;
    }

    public boolean isShowEntrySeq() {
        return showEntrySeq;
    }

    public boolean isShowZero() {
        return showZero;
    }
}
