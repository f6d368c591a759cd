// Stand-in for the platform's design metadata of an item class field.
package kd.bos.metadata.entity.businessfield;

public class ItemClassField extends BasedataField {
}
