// Stand-in for the platform's mark of a view whose grid can be exported to a spreadsheet (reports).
package kd.bos.export;

public interface IExportExcelOperate {
}
