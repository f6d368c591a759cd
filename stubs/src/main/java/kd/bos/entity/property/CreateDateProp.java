// Stand-in for the platform's creation-time field.
package kd.bos.entity.property;

public class CreateDateProp extends DateTimeProp {

    public CreateDateProp(String name, String alias) {
        super(name, alias);
    }
}
