// Stand-in for the platform's design metadata of an organisation field.
package kd.bos.metadata.entity.businessfield;

public class OrgField extends BasedataField {
}
