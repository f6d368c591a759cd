// Stand-in for the platform's design metadata of a date field.
package kd.bos.metadata.entity.commonfield;

public class DateField extends DateTimeField {
}
