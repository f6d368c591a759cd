// Stand-in for the platform's design metadata of the modifier field.
package kd.bos.metadata.entity.businessfield;

public class ModifierField extends UserField {
}
