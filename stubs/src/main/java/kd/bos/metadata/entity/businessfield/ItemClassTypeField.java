// Stand-in for the platform's design metadata of an item class type field.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

public class ItemClassTypeField extends Field<Object> {
}
