// Stand-in for the platform's report form view (a form of kind "report"): it shows the rows of its report list.
package kd.bos.mvc.report;

import kd.bos.form.FormShowParameter;
import kd.bos.host.HostView;
import kd.bos.report.ReportList;

public class ReportView extends HostView implements kd.bos.report.IReportView, kd.bos.export.IExportExcelOperate {
    private final ReportList reportList;

    public ReportView(FormShowParameter parameter, HostView parent) {
        super(parameter, parent);
        reportList = new ReportList(new ReportListModel(parameter.getFormId()));
    }

    public ReportList getReportList() {
        return reportList;
    }

    /** The query the report's rows come from. */
    public kd.bos.entity.report.ReportQueryParam getQueryParam() {
        return new kd.bos.entity.report.ReportQueryParam(getFormShowParameter().getFormId());
    }
}
