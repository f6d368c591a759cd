// Stand-in for the platform's picture field.
package kd.bos.entity.property;

public class PictureProp extends TextProp {

    public PictureProp(String name, String alias) {
        super(name, alias);
    }
}
