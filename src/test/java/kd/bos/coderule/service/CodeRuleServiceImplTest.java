/*
 * Checks the numbers CodeRuleServiceImpl hands out by running HostScript lines and searching the
 * printed transcript, with the rule tables reset by CodeRuleSeed.load before each test. BATCH
 * takes its count appended after its trailing space. LOSS clears the memory cache, so later
 * numbers are issued without the cached state.
 */
package kd.bos.coderule.service;

import static kd.bos.coderule.CodeRuleSeed.NUMBER;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.coderule.CodeRuleSeed;
import kd.bos.host.HostScript;

class CodeRuleServiceImplTest {

    private static final String BATCH = "call kd.bos.coderule.service.CodeRuleServiceImpl getBatchNumber bos_exportlog bos_exportlog null ";
    private static final String LOSS = "call kd.bos.cache.MemoryCache clearAll";

    @BeforeEach
    void seed() throws Exception {
        CodeRuleSeed.load();
    }

    @Test
    void twoNumbersThenABatchOfFiveRunOnByTheStep() {
        // After 1 and 2, the batch of five runs on to 7. The step then goes to 3 and the signer
        // config, the segments and the cache are all cleared, so the batch of three restarts at 1
        // and gives 1, 4, 7.
        String out = HostScript.run(NUMBER, NUMBER, BATCH + 5,
            "sql update t_cr_coderuleentry set fstep = 3 where fentryid = 1002", "sql delete from t_signer_config",
            "sql delete from t_signer_segment", LOSS, BATCH + 3);
        assertTrue(out.contains("returned EL-0001\n"), out);
        assertTrue(out.contains("returned EL-0002\n"), out);
        assertTrue(out.contains("returned [EL-0003, EL-0004, EL-0005, EL-0006, EL-0007]"), out);
        assertTrue(out.contains("returned [EL-0001, EL-0004, EL-0007]"), out);
    }

    @Test
    void aLostCacheSkipsToANewSegmentButAHighReliabilityRuleGoesOnFromItsRecords() {
        // Before growup, a cache loss after 1 and 2 jumps to 1001. After growup and another loss,
        // numbering starts at 2001, and a further loss carries on at 2003 instead of jumping.
        String out = HostScript.run(NUMBER, NUMBER, LOSS, NUMBER,
            "call kd.bos.coderule.adaptor.FastCodeRuleSigner growup CR_EXPORT", LOSS, NUMBER, NUMBER, LOSS, NUMBER);
        assertTrue(out.contains(LOSS + "\n> " + NUMBER + "\n  returned EL-1001"), out);
        assertTrue(out.contains("returned EL-2001\n> " + NUMBER + "\n  returned EL-2002\n> " + LOSS + "\n> " + NUMBER
            + "\n  returned EL-2003"), out);
    }

    @Test
    void breakNumbersAreUsedFirstOnlyWhenTheRuleReusesThem() {
        // The batch of three takes the break numbers 4 and 9 in ascending order before the next
        // serial, 2. Once fisnonbreak is '0', the later break 5 is not taken, so one row is left.
        String out = HostScript.run(NUMBER,
            "sql insert into T_CR_IntermitNO (fid, FCodeRuleID, FSortItemValue, FSerial) values (1, 'CR_EXPORT', '_split_', 9)",
            "sql insert into T_CR_IntermitNO (fid, FCodeRuleID, FSortItemValue, FSerial) values (2, 'CR_EXPORT', '_split_', 4)",
            BATCH + 3, NUMBER, "sql insert into T_CR_IntermitNO (fid, FCodeRuleID, FSortItemValue, FSerial) values (3, 'CR_EXPORT', '_split_', 5)",
            "sql update t_cr_coderule set fisnonbreak = '0' where fid = 'CR_EXPORT'", "call kd.bos.cache.MemoryCache clearAll",
            NUMBER, "sql select count(*) as break_rows from T_CR_IntermitNO");
        assertTrue(out.contains("returned [EL-0004, EL-0009, EL-0002]"), out);
        assertTrue(out.contains("returned EL-0003\n"), out);
        assertTrue(out.contains("break_rows\n  1"), out);
    }

    @Test
    void aSerialLongerThanItsLengthIsKeptWholeAndNoEnabledRuleGivesNoNumber() {
        // CR_IMPORT is enabled only here. Its batch of 100 prints two-digit serials such as IL09
        // and IL11, and the next single number, 101, is printed whole as IL101 rather than cut to
        // two digits. A bill with no enabled rule returns null.
        String out = HostScript.run("sql update t_cr_coderule set fenable = '1' where fid = 'CR_IMPORT'",
            "call kd.bos.coderule.service.CodeRuleServiceImpl getBatchNumber bos_importlog bos_importlog null 100",
            "call kd.bos.coderule.service.CodeRuleServiceImpl getNumber bos_importlog bos_importlog null",
            "call kd.bos.coderule.service.CodeRuleServiceImpl getNumber bos_nosuchbill bos_nosuchbill null");
        assertTrue(out.contains("IL09, IL10, IL11"), out);
        assertTrue(out.contains("returned IL101\n"), out);
        assertTrue(out.endsWith("returned null\n"), out);
    }
}
