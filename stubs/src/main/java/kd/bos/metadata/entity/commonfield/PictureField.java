// Stand-in for the platform's design metadata of a picture field.
package kd.bos.metadata.entity.commonfield;

public class PictureField extends Field<Object> {
}
