// Stand-in for the platform's list column kinds (kept apart from the cell types 1-3 a column reports).
package kd.bos.list;

public enum ListColumnType {
    MergeColumn(10), DynamicTextList(11), VoucherNo(12);

    private final int value;

    ListColumnType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
