// Stand-in for the platform's time range field metadata: one control over a start and an end field (the same keys
// as a date range's).
package kd.bos.metadata.entity.commonfield;

public class TimeRangeField extends DateRangeField {
}
