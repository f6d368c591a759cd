// Stand-in for the platform's design metadata of a base-data field.
package kd.bos.metadata.entity.businessfield;

public class BasedataField extends AbstractBasedataField<Object> {
    private boolean bizBasedata;

    public boolean isBizBasedata() {
        return bizBasedata;
    }

    public void setBizBasedata(boolean bizBasedata) {
        this.bizBasedata = bizBasedata;
    }
}
