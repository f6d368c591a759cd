/*
 * Drives FastCodeRuleSigner directly and through HostScript command lines, against tables that
 * CodeRuleSeed.load resets before each test. Each test reloads the CR_EXPORT rule through
 * CodeRuleCache and then checks what the break-number reads and the max-number, step, reset and
 * clean operations leave to be issued.
 */
package kd.bos.coderule.adaptor;

import static kd.bos.coderule.CodeRuleSeed.NUMBER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.coderule.CodeRuleSeed;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.coderule.service.cache.CodeRuleCache;
import kd.bos.host.HostScript;

class FastCodeRuleSignerTest {

    /**
     * Registers serials 5 to 8 under the rule's key. The reads below return 5, 6 and 7 from it, so
     * the end value is never handed out.
     */
    private static final String RANGE = "sql insert into t_signer_compensator (fid, fkey, fstartseq, fendseq) values ('c1', 'bas/coderule/CR_EXPORT', 5, 8)";

    @BeforeEach
    void seed() throws Exception {
        CodeRuleSeed.load();
    }

    @Test
    void breakNumberRangesAreReadUnderTheRuleKeyOnAFreshSignerAndEachNumberIsTakenOnce() {
        HostScript.run(RANGE,
            "sql insert into T_CR_IntermitNO (fid, FCodeRuleID, FSortItemValue, FSerial) values (1, 'CR_EXPORT', '_split_', 2)");
        CodeRuleInfo info = CodeRuleCache.reloadCodeRuleById("CR_EXPORT");
        // The call with true lists all four without taking them, since a fresh signer still gets 2
        // next. A count of 2 then takes 2 and 5, a count of 5 gets only the 6 and 7 left, and -1
        // with false finds none.
        assertEquals(Arrays.asList(2, 5, 6, 7), new FastCodeRuleSigner().getBreakNums(info, "", -1, true));
        assertEquals(Arrays.asList(2, 5), new FastCodeRuleSigner().getBreakNums(info, "", 2, false));
        assertEquals(Arrays.asList(6, 7), new FastCodeRuleSigner().getBreakNums(info, "", 5, false));
        assertEquals(Arrays.asList(), new FastCodeRuleSigner().getBreakNums(info, "", -1, false));
    }

    @Test
    void maxNumberStepResetAndCleanChangeWhatIsIssuedNext() {
        HostScript.run(NUMBER);
        CodeRuleInfo info = CodeRuleCache.reloadCodeRuleById("CR_EXPORT");
        FastCodeRuleSigner signer = new FastCodeRuleSigner();
        assertTrue(signer.updateMaxNumber(info, "", 500));
        assertEquals(false, signer.updateMaxNumber(info, "", 100));
        // past the released segment (up to 1000): taken, and a lost cache does not go back below it
        assertTrue(signer.updateMaxNumber(info, "", 5000));
        // With a step of 10, the next number after 5000 is 5010. A cleared cache then jumps to
        // 6010, a reset to 100 gives 110, and a clean restarts at 1. Resetting a rule that has no
        // signer configuration throws.
        signer.updateStep("CR_EXPORT", "", 10);
        String out = HostScript.run(NUMBER, "call kd.bos.cache.MemoryCache clearAll", NUMBER,
            "call kd.bos.coderule.adaptor.FastCodeRuleSigner reset CR_EXPORT \"\" 100", NUMBER,
            "call kd.bos.coderule.adaptor.FastCodeRuleSigner clean CR_EXPORT \"\"", NUMBER,
            "call kd.bos.coderule.adaptor.FastCodeRuleSigner reset CR_NONE \"\" 1");
        assertTrue(out.contains("returned EL-5010\n") && out.contains("returned EL-6010\n"), out);
        assertTrue(out.contains("returned EL-0110\n"), out);
        assertTrue(out.contains("returned EL-0001\n"), out);
        assertTrue(out.endsWith("exception kd.bos.exception.KDException: 发号器rebuild时, 未找到相关配置\n"), out);
    }
}
