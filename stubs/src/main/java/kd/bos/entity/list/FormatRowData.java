// Stand-in for the platform's formatted list row: a field key to its formatted cell.
package kd.bos.entity.list;

import java.util.HashMap;

public class FormatRowData extends HashMap<String, FormatFieldData> {
    private static final long serialVersionUID = 1L;

    public FormatFieldData get(String key) {
        return super.get(key);
    }
}
