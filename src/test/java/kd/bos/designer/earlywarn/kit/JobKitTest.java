/*
 * Checks JobKit.cron on one period of each cycle, plus an empty cycle.
 */
package kd.bos.designer.earlywarn.kit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.designer.earlywarn.schedule.bo.WSPeriodBo;

class JobKitTest {

    /**
     * Builds the map that WSPeriodBo.fromMap reads, keyed cycle, interval, time and days, and
     * returns the cron that JobKit derives from it.
     */
    private static String cron(String cycle, int interval, String time, String days) {
        Map<String, Object> period = new LinkedHashMap<>();
        period.put("cycle", cycle);
        period.put("interval", interval);
        period.put("time", time);
        period.put("days", days);
        return JobKit.cron(WSPeriodBo.fromMap(period));
    }

    @Test
    void eachPeriodBecomesItsCronExpression() {
        assertEquals("0 0/15 * * * ?", cron("minute", 15, "", ""));
        assertEquals("0 0 0/2 * * ?", cron("hour", 2, "", ""));
        assertEquals("0 5 18 1/3 * ?", cron("day", 3, "18:05", ""));
        // Monday .. Sunday are 2 .. 1 in cron
        assertEquals("0 0 9 ? * 2,7,1", cron("week", 1, "09:00", "1,6,7"));
        // A month period puts its days in the day-of-month field and its interval as a month step,
        // 1/2. An empty cycle gives an empty string.
        assertEquals("0 30 8 1,15 1/2 ?", cron("month", 2, "08:30", "1,15"));
        assertEquals("", cron("", 1, "", ""));
    }
}
