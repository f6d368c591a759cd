// Stand-in for the platform's date field: values shown as yyyy-MM-dd.
package kd.bos.entity.property;

import java.text.SimpleDateFormat;

public class DateProp extends DateTimeProp {

    public DateProp(String name, String alias) {
        super(name, alias);
    }

    public SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }
}
