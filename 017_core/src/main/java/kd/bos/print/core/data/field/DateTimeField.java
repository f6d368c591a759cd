/*
 * Field holding a java.sql.Timestamp; the base class rejects any value whose class is not exactly
 * Timestamp.
 */
package kd.bos.print.core.data.field;

import java.sql.Timestamp;

public class DateTimeField extends Field<Timestamp> {

    public DateTimeField(Timestamp val) {
        super(val);
    }

    @Override
    public Class<?> getFieldType() {
        return Timestamp.class;
    }
}
