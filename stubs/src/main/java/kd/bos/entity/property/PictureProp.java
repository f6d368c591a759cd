// Stand-in for the platform's property of a picture field (its URL).
package kd.bos.entity.property;

public class PictureProp extends FieldProp {

    public PictureProp(String name, String alias) {
        super(name, String.class, alias, "");
    }
}
