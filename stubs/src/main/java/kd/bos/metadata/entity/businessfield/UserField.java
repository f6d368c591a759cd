// Stand-in for the platform's design metadata of a user field.
package kd.bos.metadata.entity.businessfield;

public class UserField extends BasedataField {
}
