// Stand-in for the platform's time service interface (a filter's "today", "this month"...).
package kd.bos.service;

import java.util.Date;

public interface ITimeService {

    Date getCurrentSystemTime();
}
