// Stand-in for the platform's design metadata of a multi-select base-data field.
package kd.bos.metadata.entity.businessfield;

public class MulBasedataField extends AbstractBasedataField<Object> {
}
