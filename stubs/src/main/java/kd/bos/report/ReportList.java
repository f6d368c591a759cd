// Stand-in for the platform's report list control: the rows a report form shows.
package kd.bos.report;

import kd.bos.mvc.report.ReportListModel;

public class ReportList {
    private final ReportListModel reportModel;

    public ReportList(ReportListModel reportModel) {
        this.reportModel = reportModel;
    }

    public ReportListModel getReportModel() {
        return reportModel;
    }
}
