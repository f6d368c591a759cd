/*
 * Tests TimeFilterLimitUtils. check accepts a closed range on a listed time field of up to 93 days
 * and throws for 94. It ignores other fields, single bounds, and bounds without a time part.
 * filterContainerInit removes some compare types from the field it names.
 */
package kd.bos.svc.util;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.host.HostScript;
import kd.bos.orm.query.QFilter;

class TimeFilterLimitUtilsTest {
    /**
     * Only createtime is subject to the limit.
     */
    private static final List<String> TIME = Collections.singletonList("createtime");

    private static QFilter range(String property, String from, String to) {
        // Both bounds are on the same property, which is the shape check measures.
        return new QFilter(property, ">=", from).and(property, "<=", to);
    }

    @Test
    void ninetyThreeDaysPassAndNinetyFourAreRefused() {
        // The accepted range spans 31 + 28 + 31 + 3 = 93 days. Moving the upper bound one day
        // later makes 94, which is refused with the three-month message.
        assertTrue(TimeFilterLimitUtils.check(Arrays.asList(range("createtime", "2026-01-01 00:00:00", "2026-04-04 00:00:00")), TIME));
        KDBizException e = assertThrows(KDBizException.class, () -> TimeFilterLimitUtils
            .check(Arrays.asList(range("createtime", "2026-01-01 00:00:00", "2026-04-05 00:00:00")), TIME));
        assertTrue(e.getMessage().equals("时间查询范围不能超过3个月。"));
    }

    @Test
    void otherFieldsSingleBoundsAndUnreadableDatesAreNotChecked() {
        // modifytime is not in the list, so even a span of six years passes.
        assertTrue(TimeFilterLimitUtils.check(Arrays.asList(range("modifytime", "2020-01-01 00:00:00", "2026-01-01 00:00:00")), TIME));
        assertTrue(TimeFilterLimitUtils.check(Arrays.asList(new QFilter("createtime", ">=", "2020-01-01 00:00:00")), TIME));
        // These bounds have a date but no time part, so they are not read as dates and the range
        // passes unchecked.
        assertTrue(TimeFilterLimitUtils.check(Arrays.asList(range("createtime", "2020-01-01", "2026-01-01")), TIME));
        assertTrue(TimeFilterLimitUtils.check(Arrays.asList(new QFilter("createtime", ">=", "2020-01-01 00:00:00").and("billno", "=", 5)), TIME));
    }

    @Test
    void filterContainerKeepsOnlyTheNamedCompareTypes() {
        String out = HostScript.run("call kd.bos.svc.util.TimeFilterLimitUtils filterContainerInit "
            + "createtime:10,11,13,20,24,61,63,67,92;modifytime:20,67 createtime");
        // Only createtime, the named field, loses compare types 20 and 67; modifytime keeps both.
        assertTrue(out.contains("scheme columns [createtime[10, 11, 13, 24, 61, 63, 92], modifytime[20, 67]]"), out);
    }
}
