// Stand-in for the platform's time service: the server's time.
package kd.bos.service;

import java.util.Date;

public class TimeService implements ITimeService {

    public Date getCurrentSystemTime() {
        return now();
    }

    public Date now() {
        return new Date();
    }
}
