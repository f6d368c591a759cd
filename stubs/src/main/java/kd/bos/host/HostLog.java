// What the host was asked to show or do since the last action: the launcher prints and clears it.
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;

public class HostLog {
    private static final List<String> LINES = new ArrayList<>();

    public static synchronized void record(String line) {
        LINES.add(line);
    }

    public static synchronized List<String> drain() {
        List<String> lines = new ArrayList<>(LINES);
        LINES.clear();
        return lines;
    }
}
