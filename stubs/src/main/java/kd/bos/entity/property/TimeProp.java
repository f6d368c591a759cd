// Stand-in for the platform's property of a time field (seconds of the day).
package kd.bos.entity.property;

public class TimeProp extends FieldProp {

    public TimeProp(String name, String alias) {
        super(name, Integer.class, alias, 0);
    }
}
