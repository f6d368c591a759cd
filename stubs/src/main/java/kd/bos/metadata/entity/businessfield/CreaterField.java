// Stand-in for the platform's design metadata of the creator field.
package kd.bos.metadata.entity.businessfield;

public class CreaterField extends UserField {
}
