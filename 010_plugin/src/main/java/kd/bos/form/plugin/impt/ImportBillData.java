package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONObject;

/**
 * One bill of parsed rows, or one entry batch of a bill: its JSON data, its sheet rows (first to last, 0-based),
 * the mapping that read it, the bill's index in the file (shared by the batches of one bill) and the batch's
 * offset within its bill (0 for a bill's first or only batch).
 */
public class ImportBillData {

    private final JSONObject data;
    private final int startIndex;
    private final int endIndex;
    private final ImportEntityMapping entityMapping;
    private int dataIndex;
    private int startRowIndex;
    private int emptyRowNum;

    public ImportBillData(JSONObject data, int startIndex, int endIndex) {
        this(data, startIndex, endIndex, null);
    }

    public ImportBillData(JSONObject data, int startIndex, int endIndex, ImportEntityMapping entityMapping) {
        this.data = data;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.entityMapping = entityMapping;
    }

    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }

    public JSONObject getData() {
        return data;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public ImportEntityMapping getEntityMapping() {
        return entityMapping;
    }

    public int getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(int dataIndex) {
        this.dataIndex = dataIndex;
    }

    public int getStartRowIndex() {
        return startRowIndex;
    }

    public void setStartRowIndex(int startRowIndex) {
        this.startRowIndex = startRowIndex;
    }

    public void setEmptyRowNum(int emptyRowNum) {
        this.emptyRowNum = emptyRowNum;
    }
}
