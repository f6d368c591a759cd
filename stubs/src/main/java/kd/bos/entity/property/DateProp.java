// Stand-in for the platform's property of a date field.
package kd.bos.entity.property;

public class DateProp extends DateTimeProp {

    public DateProp(String name, String alias) {
        super(name, alias);
    }
}
