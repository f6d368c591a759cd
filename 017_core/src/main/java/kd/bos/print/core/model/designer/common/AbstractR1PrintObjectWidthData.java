package kd.bos.print.core.model.designer.common;

import kd.bos.print.core.model.IBindFieldSupport;

/**
 * A report object bound to a field of a data source; without a data source the bind field holds
 * the literal text.
 */
public abstract class AbstractR1PrintObjectWidthData extends AbstractReportObject implements IBindFieldSupport {
    private String datasource;
    private String bindField = "";

    public String getDatasource() {
        return datasource;
    }

    @Override
    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public String getBindField() {
        return bindField;
    }

    @Override
    public void setBindField(String bindField) {
        this.bindField = bindField;
    }

    public abstract String getIdPrefix();

    public abstract String getTypePrompt();
}
