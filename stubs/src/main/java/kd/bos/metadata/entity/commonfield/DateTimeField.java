// Stand-in for the platform's design metadata of a date-and-time field.
package kd.bos.metadata.entity.commonfield;

public class DateTimeField extends Field<Object> {
}
