// Stand-in for the platform's design metadata of a material field.
package kd.bos.metadata.entity.businessfield;

public class MaterielField extends BasedataField {
}
