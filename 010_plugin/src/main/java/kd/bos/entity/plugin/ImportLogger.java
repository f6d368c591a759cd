package kd.bos.entity.plugin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.resource.ResManager;

/**
 * The import of one file: its row counters, its bills (total, failed, and the rows of those saved, which the
 * error file leaves out) and its messages by row. A JSON bean: the import log keeps it under the file's url.
 */
public class ImportLogger {

    private String url;
    private int rowIndex;
    private int lastRowIndex;
    private int total;
    private int failed;
    /** [first row, last row] of each bill (or entry batch) saved. */
    private List<int[]> delRows = new ArrayList<>();
    /** Messages by 0-based sheet row. */
    private Map<Integer, List<String>> logs = new TreeMap<>();
    private String errFile;
    private String srcFile;
    /** Why the file could not be read (a wrong template, an unreadable cell), or null. */
    private String err;

    public ImportLogger() {
    }

    public ImportLogger(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public synchronized int getRowIndex() {
        return rowIndex;
    }

    public synchronized void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public synchronized int getLastRowIndex() {
        return lastRowIndex;
    }

    public synchronized void setLastRowIndex(int lastRowIndex) {
        this.lastRowIndex = lastRowIndex;
    }

    public synchronized int getTotal() {
        return total;
    }

    public synchronized void setTotal(int total) {
        this.total = total;
    }

    public synchronized int getFailed() {
        return failed;
    }

    public synchronized void setFailed(int failed) {
        this.failed = failed;
    }

    public synchronized List<int[]> getDelRows() {
        return delRows;
    }

    public synchronized void setDelRows(List<int[]> delRows) {
        this.delRows = delRows;
    }

    public synchronized Map<Integer, List<String>> getLogs() {
        return logs;
    }

    public synchronized void setLogs(Map<Integer, List<String>> logs) {
        this.logs = new TreeMap<>(logs);
    }

    public String getErrFile() {
        return errFile;
    }

    public void setErrFile(String errFile) {
        this.errFile = errFile;
    }

    public String getSrcFile() {
        return srcFile;
    }

    public void setSrcFile(String srcFile) {
        this.srcFile = srcFile;
    }

    public synchronized String getErr() {
        return err;
    }

    public synchronized void setErr(String err) {
        this.err = err;
    }

    /** One bill more failed. */
    public synchronized ImportLogger fail() {
        failed++;
        return this;
    }

    /** One bill more handled. */
    public synchronized ImportLogger tick() {
        total++;
        return this;
    }

    public synchronized ImportLogger log(int row, String msg) {
        logs.computeIfAbsent(row, r -> new ArrayList<>()).add(msg);
        return this;
    }

    public ImportLogger log(int row, Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        return log(row, trace.toString());
    }

    /** The messages of a row joined, or null. */
    public synchronized String getMessages(int row) {
        List<String> msgs = logs.get(row);
        return msgs == null ? null : String.join("", msgs);
    }

    /** The messages row by row, the row numbered as the sheet shows it. */
    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, List<String>> e : logs.entrySet()) {
            sb.append(String.format(ResManager.loadKDString("第%s行：", "ImportLogger_0", "bos-import"), e.getKey() + 1))
                .append(String.join("", e.getValue())).append('\n');
        }
        return sb.toString();
    }
}
