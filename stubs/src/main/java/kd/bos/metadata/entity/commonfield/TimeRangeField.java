// Stand-in for the platform's time range field metadata: one control over a start and an end field; not a date range
// (the print designer's data sources test for a date range first and would give it the date format).
package kd.bos.metadata.entity.commonfield;

public class TimeRangeField extends Field<Object> {
    private String startDateFieldKey;
    private String endDateFieldKey;

    public String getStartDateFieldKey() {
        return startDateFieldKey;
    }

    public void setStartDateFieldKey(String startDateFieldKey) {
        this.startDateFieldKey = startDateFieldKey;
    }

    public String getEndDateFieldKey() {
        return endDateFieldKey;
    }

    public void setEndDateFieldKey(String endDateFieldKey) {
        this.endDateFieldKey = endDateFieldKey;
    }
}
