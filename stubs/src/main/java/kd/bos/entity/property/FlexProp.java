// Stand-in for the platform's flex field: dimensions chosen by the base-data field it belongs to.
package kd.bos.entity.property;

public class FlexProp extends BasedataProp {
    private String basePropertyKey;
    private long flexTypeId;

    public FlexProp(String name, String alias, String refEntity) {
        super(name, alias, refEntity);
    }

    public String getBasePropertyKey() {
        return basePropertyKey;
    }

    public void setBasePropertyKey(String basePropertyKey) {
        this.basePropertyKey = basePropertyKey;
    }

    public long getFlexTypeId() {
        return flexTypeId;
    }
}
