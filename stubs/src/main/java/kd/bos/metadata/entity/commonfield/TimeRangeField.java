// Stand-in for the platform's design metadata of a time range field.
package kd.bos.metadata.entity.commonfield;

public class TimeRangeField extends Field<Object> {
}
