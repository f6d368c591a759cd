// Stand-in for the platform's date-time field: values shown as yyyy-MM-dd HH:mm:ss in the system time zone.
package kd.bos.entity.property;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.service.InteTimeZone;

public class DateTimeProp extends FieldProp {

    public DateTimeProp(String name, String alias) {
        super(name, Date.class, alias, null);
    }

    /** The organisation field whose time zone the value is shown in; none here (the main org is used). */
    public String getRelateOrg() {
        return null;
    }

    /** 2 when the value is shown with its time of day, else 1 (the date alone); this field shows both. */
    public int getRegionType() {
        return 2;
    }

    public String format(DynamicObject row, Date value) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
    }

    /** The time zone of an organisation (the system's: the stand-in keeps one). */
    public InteTimeZone getTimeZone(long orgId) {
        return InteTimeZone.getSysTimeZone();
    }
}
