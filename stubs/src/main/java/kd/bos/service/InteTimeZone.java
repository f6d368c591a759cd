// Stand-in for the platform's time zone service: the system time zone (the JVM's), as yyyy-MM-dd HH:mm:ss.
package kd.bos.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InteTimeZone {
    private static final InteTimeZone SYSTEM = new InteTimeZone();

    public static InteTimeZone getSysTimeZone() {
        return SYSTEM;
    }

    public Date parse(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
    }

    public String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
