// Stand-in for the platform's report list model. No report query runs here: a report form's rows are the rows of the
// table its metadata names, read when the report is opened.
package kd.bos.mvc.report;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Orm;

public class ReportListModel {
    private final DynamicObjectCollection rows;

    public ReportListModel(String formId) {
        this.rows = Orm.load(formId);
    }

    public int getRowCount() {
        return rows.size();
    }

    /** The rows from start, at most count of them. */
    public DynamicObjectCollection getRowData(int start, int count) {
        DynamicObjectCollection page = new DynamicObjectCollection(rows.getDynamicObjectType(), null);
        for (int i = start; i < Math.min(rows.size(), start + count); i++) {
            page.add(rows.get(i));
        }
        return page;
    }
}
