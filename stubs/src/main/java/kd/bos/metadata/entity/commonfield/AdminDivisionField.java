// Stand-in for the platform's design metadata of an administrative division field.
package kd.bos.metadata.entity.commonfield;

public class AdminDivisionField extends Field<Object> {
}
