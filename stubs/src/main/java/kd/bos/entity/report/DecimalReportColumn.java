// Stand-in for the platform's number column of a report.
package kd.bos.entity.report;

public class DecimalReportColumn extends ReportColumn {
}
