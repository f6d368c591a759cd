// Stand-in for the platform's query parameter of a report: the report form whose rows it asks for.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Orm;

public class ReportQueryParam {
    private final String formId;

    public ReportQueryParam(String formId) {
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }

    /** The report's rows. */
    public DynamicObjectCollection query() {
        return Orm.load(formId);
    }
}
