// Stand-in for the platform's property of a date-time field.
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {

    public DateTimeProp(String name, String alias) {
        super(name, java.util.Date.class, alias, null);
    }
}
