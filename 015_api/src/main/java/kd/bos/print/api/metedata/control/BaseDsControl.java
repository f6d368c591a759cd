package kd.bos.print.api.metedata.control;

import kd.bos.print.api.metedata.LocaleValue;

/**
 * A control bound to data: the data source key (a form, "form.entry", a custom source or the system
 * source), its kind as the designer names it ("Main", "Ref", "Custom", "Sys", "Entry", "Approveline",
 * ...) and the bound field. Without a data source, bindText is the fixed text (or system formula) shown.
 */
public class BaseDsControl extends BaseControl {

    private String dataSource;

    private String dsType;

    private String bindField;

    private LocaleValue<String> bindText;

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getDsType() {
        return dsType;
    }

    public void setDsType(String dsType) {
        this.dsType = dsType;
    }

    public String getBindField() {
        return bindField;
    }

    public void setBindField(String bindField) {
        this.bindField = bindField;
    }

    public LocaleValue<String> getBindText() {
        return bindText;
    }

    public void setBindText(LocaleValue<String> bindText) {
        this.bindText = bindText;
    }
}
