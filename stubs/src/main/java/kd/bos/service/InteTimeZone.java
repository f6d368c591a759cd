// Stand-in for the platform's time zone service: the system zone is this machine's, as yyyy-MM-dd HH:mm:ss.
package kd.bos.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class InteTimeZone {
    private final TimeZone timeZone;

    private InteTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public static InteTimeZone getSysTimeZone() {
        return new InteTimeZone(TimeZone.getDefault());
    }

    public Date parse(String text) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(timeZone);
        return sdf.parse(text);
    }

    public String format(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(timeZone);
        return sdf.format(date);
    }

    /** The date in this zone, written by the format. */
    public String format(Date date, SimpleDateFormat format) {
        SimpleDateFormat sdf = (SimpleDateFormat) format.clone();
        sdf.setTimeZone(timeZone);
        return sdf.format(date);
    }
}
