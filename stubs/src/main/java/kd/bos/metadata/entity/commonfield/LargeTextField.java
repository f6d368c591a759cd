// Stand-in for the platform's design metadata of a large text field (title and content).
package kd.bos.metadata.entity.commonfield;

public class LargeTextField extends Field<Object> {
}
