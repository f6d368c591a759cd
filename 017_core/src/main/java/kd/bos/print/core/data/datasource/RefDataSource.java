package kd.bos.print.core.data.datasource;

/**
 * A form referenced from the main form; its filter is built from the main row by the ref param.
 */
public class RefDataSource extends FormDataSource {
    private RefParam refParam;

    public RefDataSource(String dsName, String formId) {
        super(dsName, DsType.REF, formId);
    }

    public RefParam getRefParam() {
        return refParam;
    }

    public void setRefParam(RefParam refParam) {
        this.refParam = refParam;
    }
}
