// Stand-in for the platform's design metadata of an assistant data field.
package kd.bos.metadata.entity.businessfield;

public class AssistantField extends BasedataField {
}
