// Stand-in for the platform's design metadata of a time field.
package kd.bos.metadata.entity.commonfield;

public class TimeField extends Field<Object> {
}
