package kd.bos.print.core.data.datasource;

/**
 * How a referenced form joins the main one: main field, compare operator, referenced field.
 */
public class RefParam {
    private final String mainKey;
    private final String unionCp;
    private final String refKey;

    public RefParam(String mainKey, String unionCp, String refKey) {
        this.mainKey = mainKey;
        this.unionCp = unionCp;
        this.refKey = refKey;
    }

    public String getMainKey() {
        return mainKey;
    }

    public String getUnionCp() {
        return unionCp;
    }

    public String getRefKey() {
        return refKey;
    }
}
