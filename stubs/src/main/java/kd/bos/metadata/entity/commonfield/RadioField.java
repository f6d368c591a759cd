// Stand-in for the platform's design metadata of a radio field.
package kd.bos.metadata.entity.commonfield;

public class RadioField extends Field<Object> {
}
