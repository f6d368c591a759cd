// Stand-in for the platform's time field: seconds since midnight.
package kd.bos.entity.property;

public class TimeProp extends FieldProp {

    public TimeProp(String name, String alias) {
        super(name, Integer.class, alias, null);
    }
}
