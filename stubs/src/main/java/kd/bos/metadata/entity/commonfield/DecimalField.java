// Stand-in for the platform's design metadata of a number field.
package kd.bos.metadata.entity.commonfield;

public class DecimalField extends Field<Object> {
}
